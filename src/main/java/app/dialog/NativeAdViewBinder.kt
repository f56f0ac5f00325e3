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
import c.g.b.c.a.u.j_2
import c.g.b.c.g.a.y4
import c.g.d.u.h_2
import com.google.android.gms.ads.formats.UnifiedNativeAdView

class NativeAdViewBinder(
    private val activity: ExitAdDialog,
    private val adContainer: FrameLayout
) :
    j_2.a {
    override fun a(nativeAd: j_2) {
        // Release the previously shown ad
        h_2.b_3?.let {
            try {
                (it as y4).a.destroy()
            } catch (ignored: RemoteException) {
            }
        }
        h_2.b_3 = nativeAd
        val unifiedNativeAdView =
            activity.layoutInflater.inflate(R.layout.native_in_dialog, null) as UnifiedNativeAdView
        val primaryView: TextView = unifiedNativeAdView.findViewById(ViewIds.primary)
        val secondaryView: TextView = unifiedNativeAdView.findViewById(ViewIds.secondary)
        val ctaView: Button = unifiedNativeAdView.findViewById(ViewIds.cta)
        val iconView: ImageView = unifiedNativeAdView.findViewById(ViewIds.icon)
        val nativeAdBackground =
            unifiedNativeAdView.findViewById<ConstraintLayout>(ViewIds.nativeAd_background)
        nativeAdBackground.setBackgroundColor(
            ContextCompat.getColor(
                activity.getContext(),
                R.color.white
            )
        )
        val store = nativeAd.e()
        val advertiser = nativeAd.a()
        val headline = nativeAd.c()
        val cta = nativeAd.b()
        val starRating = (nativeAd as y4).c_4
        unifiedNativeAdView.mediaView = unifiedNativeAdView.findViewById(R.id.media_view)
        unifiedNativeAdView.mediaView.setMediaContent(nativeAd.d())
        unifiedNativeAdView.callToActionView = ctaView
        unifiedNativeAdView.headlineView = primaryView
        secondaryView.visibility = View.VISIBLE
        // Advertiser wins when both are set, and store is used only when advertiser is empty. With
        // neither, the line stays visible but empty. The view role matches whichever text is
        // shown.
        val body: String
        if (!TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser)) {
            body = store
            unifiedNativeAdView.storeView = secondaryView
        } else if (!TextUtils.isEmpty(advertiser)) {
            body = advertiser
            unifiedNativeAdView.advertiserView = secondaryView
        } else {
            body = ""
        }
        primaryView.text = headline
        ctaView.text = cta
        secondaryView.text = body

        secondaryView.visibility = View.VISIBLE
        // The icon is shown only when starRating is non-null.
        if (starRating != null) {
            iconView.visibility = View.VISIBLE
            iconView.setImageDrawable(starRating.b_3)
        } else {
            iconView.visibility = View.GONE
        }
        // Bind the ad only after every asset view has been assigned.
        unifiedNativeAdView.setNativeAd(nativeAd)
        // Clear the container so it holds at most one ad view.
        adContainer.removeAllViews()
        adContainer.addView(unifiedNativeAdView)
    }

}
