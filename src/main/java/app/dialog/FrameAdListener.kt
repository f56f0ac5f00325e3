/*
 * Shows the ad container when an ad loads and hides it with GONE when the load fails.
 */
package app.dialog

import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener

class FrameAdListener(private val container: FrameLayout) : AdListener() {
    override fun onAdFailedToLoad(errorCode: Int) {
        container.visibility = View.GONE
    }

    override fun onAdLoaded() {
        container.visibility = View.VISIBLE
    }
}
