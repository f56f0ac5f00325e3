package app.ads.ui

import android.view.View
import android.widget.FrameLayout

import app.resources.ViewIds

import com.lanradex.promusicplayer.ui.activitys.TrimAudioActivity

class AdLoadFailedListener(val activity: TrimAudioActivity) : com.google.android.gms.ads.AdListener() {
    /**
     * The error code is not inspected. Any failure collapses the container so no empty space
     * remains.
     */
    override fun onAdFailedToLoad(errorCode: Int) {
        // Hide the ad view container if no ad could be loaded
        activity.findViewById<FrameLayout>(
            ViewIds.ad_view_container
        ).visibility = View.GONE
    }
}
