/*
 * Fills a native ad layout each time an ad arrives and puts it into the exit dialog's ad
 * container, replacing whatever was there. The companion field shownAd holds the displayed ad
 * across every binder instance, so each new ad first destroys the previous one before taking its
 * place. Asset views are registered on the UnifiedNativeAdView before setNativeAd, and then the
 * view is added to the container.
 */
package app.dialog

import android.os.RemoteException
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.resources.ViewIds
import best.audio.music.player.R
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

class NativeAdViewBinder(
    private val dialog: ExitAdDialog,
    private val adContainer: FrameLayout
) :
    UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    override fun onUnifiedNativeAdLoaded(nativeAd: UnifiedNativeAd) {
        // Release the previously shown ad
        shownAd?.let {
            try {
                // A RemoteException while releasing the old ad is ignored, so the new ad is still
                // shown.
                it.destroy()
            } catch (ignored: RemoteException) {
            }
        }
        shownAd = nativeAd
        val unifiedNativeAdView =
            dialog.layoutInflater.inflate(R.layout.native_in_dialog, null) as UnifiedNativeAdView
        val primaryView: TextView = unifiedNativeAdView.findViewById(ViewIds.primary)
        val secondaryView: TextView = unifiedNativeAdView.findViewById(ViewIds.secondary)
        val ctaView: Button = unifiedNativeAdView.findViewById(ViewIds.cta)
        val iconView: ImageView = unifiedNativeAdView.findViewById(ViewIds.icon)
        val nativeAdBackground =
            unifiedNativeAdView.findViewById<ConstraintLayout>(ViewIds.nativeAd_background)
        nativeAdBackground.setBackgroundColor(
            ContextCompat.getColor(
                dialog.getContext(),
                R.color.white
            )
        )
        val store = nativeAd.store
        val advertiser = nativeAd.advertiser
        val headline = nativeAd.headline
        val cta = nativeAd.callToAction
        val icon = nativeAd.icon
        unifiedNativeAdView.mediaView = unifiedNativeAdView.findViewById(R.id.media_view)
        unifiedNativeAdView.mediaView.setMediaContent(nativeAd.mediaContent)
        unifiedNativeAdView.callToActionView = ctaView
        unifiedNativeAdView.headlineView = primaryView
        secondaryView.visibility = View.VISIBLE
        val secondaryText: String
        // Store text is used only when there is no advertiser, so store "X" with advertiser "Y"
        // shows "Y" through advertiserView. When both are empty the line stays blank and neither
        // view is registered.
        if (!TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser)) {
            secondaryText = store
            unifiedNativeAdView.storeView = secondaryView
        } else if (!TextUtils.isEmpty(advertiser)) {
            secondaryText = advertiser
            unifiedNativeAdView.advertiserView = secondaryView
        } else {
            secondaryText = ""
        }
        primaryView.text = headline
        ctaView.text = cta
        secondaryView.text = secondaryText

        secondaryView.visibility = View.VISIBLE
        // The icon is shown only when icon is non-null.
        if (icon != null) {
            iconView.visibility = View.VISIBLE
            iconView.setImageDrawable(icon.drawable)
        } else {
            iconView.visibility = View.GONE
        }
        // Called after all asset views are set, so the ad is bound to them.
        unifiedNativeAdView.setNativeAd(nativeAd)
        // Clearing first keeps only the latest ad in the container.
        adContainer.removeAllViews()
        adContainer.addView(unifiedNativeAdView)
    }

    companion object {
        // The ad the exit dialog shows; released when the next one replaces it.
        var shownAd: UnifiedNativeAd? = null
    }
}
