package app.ads.ui

import com.lanradex.promusicplayer.ui.activitys.MainActivity
import c.g.b.c.a.c_2

/**
 * Ad listener of [MainActivity]
 */
class MainActivityCallback(val activity: MainActivity) : c_2() {
    /**
     * Each call only asks the activity to refresh its interstitial ad.
     */
    override fun m() {
        activity.refreshInterstitialAd()
    }
}
