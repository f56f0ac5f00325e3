/*
 * Ad listener that makes MainActivity load a fresh interstitial ad each time the current one is
 * closed.
 */
package app.ads.ui

import com.lanradex.promusicplayer.ui.activitys.MainActivity
import com.google.android.gms.ads.AdListener

/**
 * Ad listener of [MainActivity]
 */
class MainActivityCallback(val activity: MainActivity) : AdListener() {
    override fun onAdClosed() {
        activity.loadInterstitialAd()
    }
}
