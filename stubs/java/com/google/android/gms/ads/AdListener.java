// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdListener): the ad event callbacks,
// all empty by default. The stand-in loaders only ever call onAdFailedToLoad (no ad is served).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
