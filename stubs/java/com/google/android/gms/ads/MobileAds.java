// Stand-in for Google Mobile Ads (com.google.android.gms.ads.MobileAds): no ad network here.
// initialize() only records that the SDK was started; setAppMuted() records the mute wish.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static boolean initialized;
    private static boolean appMuted;

    private MobileAds() {
    }

    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        initialized = true;
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }
}
