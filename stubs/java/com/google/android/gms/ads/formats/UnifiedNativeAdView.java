// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.UnifiedNativeAdView): a plain
// FrameLayout so ad layouts inflate; it keeps the asset views and the ad bound to it.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private MediaView mediaView;
    private View headlineView;
    private View callToActionView;
    private View storeView;
    private View advertiserView;
    private UnifiedNativeAd nativeAd;

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public void setMediaView(MediaView mediaView) {
        this.mediaView = mediaView;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setHeadlineView(View view) {
        this.headlineView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setCallToActionView(View view) {
        this.callToActionView = view;
    }

    public View getStoreView() {
        return storeView;
    }

    public void setStoreView(View view) {
        this.storeView = view;
    }

    public View getAdvertiserView() {
        return advertiserView;
    }

    public void setAdvertiserView(View view) {
        this.advertiserView = view;
    }

    /**
     * Only the ad is stored here; the SDK's view also registers its asset views so clicks and
     * impressions are tracked.
     */
    public void setNativeAd(UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public UnifiedNativeAd getNativeAd() {
        return nativeAd;
    }
}
