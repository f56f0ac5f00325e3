// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.UnifiedNativeAd): the assets
// of a loaded native ad and its loaded-callback. The stand-in AdLoader never loads an ad, so
// no instance of it is made here.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.MediaContent;

public abstract class UnifiedNativeAd {
    public abstract String getHeadline();

    public abstract String getCallToAction();

    public abstract String getStore();

    public abstract String getAdvertiser();

    public abstract NativeAd.Image getIcon();

    public abstract MediaContent getMediaContent();

    public abstract void destroy();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
