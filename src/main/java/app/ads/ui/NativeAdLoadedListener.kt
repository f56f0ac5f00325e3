/*
 * Receives each loaded native ad for MainActivity, keeps it as the activity's current ad and shows
 * it in the native ad container. If the activity is already destroyed, the new ad is destroyed at
 * once. Otherwise the previous ad is destroyed and the unified_native layout is inflated. That
 * layout is filled with the headline, call to action, media, icon and one store or advertiser
 * line, then bound with setNativeAd and swapped into the container. A RemoteException from destroy
 * is swallowed, so a failed cleanup does not stop the flow.
 */
package app.ads.ui

import android.os.RemoteException
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import best.audio.music.player.R

import com.google.android.gms.ads.formats.UnifiedNativeAd

import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.lanradex.promusicplayer.ui.activitys.MainActivity

class NativeAdLoadedListener(val activity: MainActivity) : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    /**
     * The new native ad becomes the activity's nativeAd and replaces whatever the ad container
     * held.
     */
    override fun onUnifiedNativeAdLoaded(nativeAd: UnifiedNativeAd) {
        // An ad that arrives after the activity is gone has no view to appear in, so it is
        // released instead of kept.
        if (activity.isDestroyed) {
            try {
                nativeAd.destroy()
            } catch (e: RemoteException) {
            }
            return
        }
        // destroy the ad that is replaced by the new one
        val previousAd = activity.nativeAd
        if (previousAd != null) {
            try {
                previousAd.destroy()
            } catch (e: RemoteException) {
            }
        }
        activity.nativeAd = nativeAd
        // The layout is inflated with a null parent, so the XML root's layout attributes are
        // dropped and the container's defaults apply when it is added.
        val adView = activity.layoutInflater.inflate(R.layout.unified_native, null) as UnifiedNativeAdView
        val primary = adView.findViewById<TextView>(app.resources.ViewIds.primary)
        val secondary = adView.findViewById<TextView>(app.resources.ViewIds.secondary)
        val ctaButton = adView.findViewById<Button>(app.resources.ViewIds.cta)
        val icon = adView.findViewById<ImageView>(app.resources.ViewIds.icon)
        adView.findViewById<ConstraintLayout>(app.resources.ViewIds.nativeAd_background).setBackgroundColor(ContextCompat.getColor(activity, R.color.white))
        val headline = nativeAd.headline
        val cta = nativeAd.callToAction
        val store = nativeAd.store
        val advertiser = nativeAd.advertiser
        val adIcon = nativeAd.icon
        adView.mediaView = adView.findViewById<View>(R.id.media_view) as MediaView
        adView.mediaView.setMediaContent(nativeAd.mediaContent)
        adView.callToActionView = ctaButton
        adView.headlineView = primary
        var body = ""
        secondary.setVisibility(View.VISIBLE)
        // The store text is used only when there is a store and no advertiser. With both set, the
        // advertiser wins. With both empty, body stays empty and neither view is registered.
        if (!TextUtils.isEmpty(nativeAd.store) && TextUtils.isEmpty(nativeAd.advertiser)) {
            adView.storeView = secondary
            body = store
        } else if (!TextUtils.isEmpty(advertiser)) {
            adView.advertiserView = secondary
            body = advertiser
        }
        primary.text = headline
        ctaButton.text = cta
        secondary.text = body
        secondary.visibility = View.VISIBLE
        // The icon shows the ad icon and is hidden when there is none, so no stale image
        // is left from an earlier ad.
        if (adIcon != null) {
            icon.visibility = View.VISIBLE
            icon.setImageDrawable(adIcon.drawable)
        } else {
            icon.visibility = View.GONE
        }
        // This call comes after all asset views are registered, so the SDK knows which views to
        // track for clicks and impressions.
        adView.setNativeAd(nativeAd)

        // removeAllViews drops the earlier ad view, so the container holds at most one ad view.
        activity.findViewById<FrameLayout>(app.resources.ViewIds.nativeAd_container).removeAllViews()
        activity.findViewById<FrameLayout>(app.resources.ViewIds.nativeAd_container).addView(adView)
    }

}
