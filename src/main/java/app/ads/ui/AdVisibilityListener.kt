/*
 * Reacts to ad lifecycle callbacks by toggling views of MainActivity. When an ad loads, the native
 * ad container is shown; when loading fails, the container is hidden and circleView is shown in
 * its place. When the ad is opened, the song name and artist texts are hidden and a close button
 * appears. Pressing that button restores the texts, slides the container out and brings circleView
 * back. Every view is looked up with findViewById on each call, so the listener keeps no view
 * references of its own.
 */
package app.ads.ui

import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import best.audio.music.player.R

import com.google.android.gms.ads.AdListener

import com.lanradex.promusicplayer.ui.activitys.MainActivity

/**
 * Ad visibility listener.
 * Change Layout according to ad visibiltiy status
 */
class AdVisibilityListener(val activity: MainActivity) : AdListener() {
    override fun onAdLoaded() {
        activity.findViewById<FrameLayout>(app.resources.ViewIds.nativeAd_container).visibility = View.VISIBLE
    }

    /**
     * The error code is ignored, so every failure hides the container in the same way.
     */
    override fun onAdFailedToLoad(int: Int) {
        activity.findViewById<FrameLayout>(app.resources.ViewIds.nativeAd_container).visibility = View.GONE
        activity.findViewById<FrameLayout>(app.resources.ViewIds.circleView).visibility = View.VISIBLE
    }

    override fun onAdOpened() {
        activity.findViewById<TextView>(app.resources.ViewIds.tv_main_song_name).visibility = View.GONE
        activity.findViewById<TextView>(app.resources.ViewIds.tv_main_song_artist).visibility = View.GONE
        activity.findViewById<ImageButton>(app.resources.ViewIds.close_ad).visibility = View.VISIBLE
        // A new click listener is set each time the ad opens and replaces the earlier one, so the
        // button only ever has one handler.
        activity.findViewById<ImageButton>(app.resources.ViewIds.close_ad).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                activity.findViewById<ImageButton>(app.resources.ViewIds.close_ad).visibility = View.GONE
            activity.findViewById<TextView>(app.resources.ViewIds.tv_main_song_name).visibility = View.VISIBLE
            activity.findViewById<TextView>(app.resources.ViewIds.tv_main_song_artist).visibility = View.VISIBLE
            val animation = AnimationUtils.loadAnimation(activity, R.anim.slide_right)
            // The container gets the slide_right animation and is then set to GONE, and circleView
            // takes its place.
            activity.findViewById<FrameLayout>(app.resources.ViewIds.nativeAd_container).startAnimation(animation)
                activity.findViewById<FrameLayout>(app.resources.ViewIds.nativeAd_container).visibility = View.GONE
                activity.findViewById<FrameLayout>(app.resources.ViewIds.circleView).visibility = View.VISIBLE
            }

        })
    }
}
