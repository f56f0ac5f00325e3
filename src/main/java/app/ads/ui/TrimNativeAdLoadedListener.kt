/*
 * Takes each native ad loaded for TrimAudioActivity, fills the small_ad layout with its headline,
 * secondary line, call-to-action and icon, and puts that view into the activity's
 * ad_view_container. The activity's nativeAd field is the single owner of the live ad. A new ad
 * replaces the previous one and destroys it, and an ad that arrives after the activity is
 * destroyed is destroyed at once.
 */
package app.ads.ui

import android.os.RemoteException
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import app.resources.ViewIds

import best.audio.music.player.R

import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAd

import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.lanradex.promusicplayer.ui.activitys.TrimAudioActivity

class TrimNativeAdLoadedListener(val activity: TrimAudioActivity) : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    override fun onUnifiedNativeAdLoaded(ad: UnifiedNativeAd) {
        // If the activity is already destroyed, the new ad is released instead of shown. A
        // RemoteException during release is ignored because nothing else keeps the ad.
        if (activity.isDestroyed) {
            try {
                ad.destroy()
            } catch (e: RemoteException) {
                // the ad is dropped either way
            }
            return
        }
        // Release the ad the activity already holds before storing the new one, so it keeps only
        // one ad at a time.
        if (activity.nativeAd != null) {
            try {
                activity.nativeAd?.destroy()
            } catch (e: RemoteException) {
                // the previous ad is replaced either way
            }
        }
        // Stored before the view is built, so the next load can find and destroy this ad.
        activity.nativeAd = ad
        // Inflated with no parent, so the root's own layout params are dropped and addView later
        // gives it the container's defaults.
        val adView =
            activity.layoutInflater.inflate(
                R.layout.small_ad,
                null
            ) as UnifiedNativeAdView
        val headline = adView.findViewById<TextView>(
            ViewIds.primary
        )
        val secondaryView = adView.findViewById<TextView>(
            ViewIds.secondary
        )
        val button = adView.findViewById<Button>(ViewIds.cta)
        val imageView = adView.findViewById<ImageView>(ViewIds.icon)
        var secondaryText = ad.store
        val advertiser = ad.advertiser
        val headlineText = ad.headline
        val callToAction = ad.callToAction
        val icon: NativeAd.Image? = ad.icon

        // Registering the button and headline tells the ad view which children show these assets.
        adView.callToActionView = button
        adView.headlineView = headline
        secondaryView.visibility = View.VISIBLE
        secondaryText = ad.store
        val advertiser2 = ad.advertiser
        // The store view shows the store text only when it is non-empty and the advertiser is empty.
        // Otherwise it shows the advertiser, or an empty string when neither is present.
        if (!TextUtils.isEmpty(secondaryText) && TextUtils.isEmpty(advertiser2)) {
            adView.storeView = secondaryView
        } else if (!TextUtils.isEmpty(advertiser)) {
            // This branch is also reached when both are set: store text together with a non-empty
            // advertiser shows the advertiser and registers the view as advertiserView.
            secondaryText = advertiser
            adView.advertiserView = secondaryView
        } else {
            // Neither view role is registered in this case, yet the secondary view stays visible
            // with empty text.
            secondaryText = ""
        }
        headline.text = headlineText
        button.text = callToAction
        secondaryView.text = secondaryText
        secondaryView.visibility = View.VISIBLE
        // With no icon the image view is collapsed rather than left as a blank gap.
        if (icon == null) {
            imageView.visibility = View.GONE
        } else {
            imageView.visibility = View.VISIBLE
            imageView.setImageDrawable(icon.drawable)
        }
        // Called after every asset view is registered and filled.
        adView.setNativeAd(ad)
        val adContainer =
            activity.findViewById<FrameLayout>(
                ViewIds.ad_view_container
            )
        // Clearing first leaves exactly one ad view in the container when ads arrive repeatedly.
        adContainer.removeAllViews()
        adContainer.addView(adView)
    }

}
