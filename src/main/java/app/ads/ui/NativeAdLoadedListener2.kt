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

import c.g.b.c.a.u.j_2
import c.g.b.c.g.a.x2
import c.g.b.c.g.a.y4

import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.lanradex.promusicplayer.ui.activitys.TrimAudioActivity

class NativeAdLoadedListener2(val activity: TrimAudioActivity) : j_2.a {
    override fun a(ad: j_2) {
        // If the activity is already destroyed, the new ad is released instead of shown. A
        // RemoteException during release is ignored because nothing else keeps the ad.
        if (activity.isDestroyed) {
            try {
                (ad as y4).a.destroy()
            } catch (e: RemoteException) {
                // the ad is dropped either way
            }
            return
        }
        // Release the ad the activity already holds before storing the new one, so it keeps only
        // one ad at a time.
        if (activity.nativeAd != null) {
            try {
                (activity.nativeAd as y4).a.destroy()
            } catch (e: RemoteException) {
                // the previous ad is replaced either way
            }
        }
        activity.nativeAd = ad
        val adView =
            activity.layoutInflater.inflate(
                R.layout.small_ad,
                null
            ) as UnifiedNativeAdView
        val headline = adView.findViewById<TextView>(
            ViewIds.primary
        )
        val storeView = adView.findViewById<TextView>(
            ViewIds.secondary
        )
        val button = adView.findViewById<Button>(ViewIds.cta)
        val imageView = adView.findViewById<ImageView>(ViewIds.icon)
        var secondaryText = ad.e()
        val advertiser = ad.a()
        val headlineText = ad.c()
        val callToAction = ad.b()
        val icon: x2? = (ad as y4).c_4

        adView.callToActionView = button
        adView.headlineView = headline
        storeView.visibility = View.VISIBLE
        secondaryText = ad.e()
        val advertiser2 = ad.a()
        // The store view shows the e() text only when it is non-empty and the advertiser is empty.
        // Otherwise it shows the advertiser, or an empty string when neither is present.
        if (!TextUtils.isEmpty(secondaryText) && TextUtils.isEmpty(advertiser2)) {
            adView.storeView = storeView
        } else if (!TextUtils.isEmpty(advertiser)) {
            secondaryText = advertiser
            adView.advertiserView = storeView
        } else {
            secondaryText = ""
        }
        headline.text = headlineText
        button.text = callToAction
        storeView.text = secondaryText
        storeView.visibility = View.VISIBLE
        // With no icon the image view is collapsed rather than left as a blank gap.
        if (icon == null) {
            imageView.visibility = View.GONE
        } else {
            imageView.visibility = View.VISIBLE
            imageView.setImageDrawable(icon.b_3)
        }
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
