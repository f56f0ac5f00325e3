// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.NativeAd): its Image type
// (an ad asset image). The stand-in serves no ads, so no image is ever made by it.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
