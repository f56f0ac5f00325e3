/*
 * Exit confirmation dialog that requests a native ad into its nativeAd_box frame and wires its no
 * and yes buttons. The loader builder gets a NativeAdViewBinder, built from this dialog and the
 * frame, and a FrameAdListener for the frame. One ad request is sent in onCreate before the
 * buttons are wired. No closes the dialog, and yes calls onBackPressed on the MainActivity.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.RemoteException
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.resources.ViewIds
import best.audio.music.player.R
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest

class ExitAdDialog(val mContext: Context) : Dialog(mContext) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_ads)
        val frameLayout  = findViewById<View>(ViewIds.nativeAd_box) as FrameLayout
        // The ad unit ID comes from the native_ad string resource.
        val adUnitId = mContext.resources.getString(R.string.native_ad)
        // Build the native ad loader by hand and request an ad for the box
        var adLoader: AdLoader? = null
        val loaderBuilder = AdLoader.Builder(mContext, adUnitId)
        val nativeAdListener = NativeAdViewBinder(this, frameLayout)
        // Each builder call is wrapped on its own, so a RemoteException from one step skips only
        // that step.
        try {
            loaderBuilder.forUnifiedNativeAd(nativeAdListener)
        } catch (e: RemoteException) {
        }
        val adListener = FrameAdListener(frameLayout)
        try {
            loaderBuilder.withAdListener(adListener)
        } catch (e: RemoteException) {
        }
        try {
            adLoader = loaderBuilder.build()
        } catch (e: RemoteException) {
        }
        // If build() threw RemoteException, adLoader is still null and the !! throws
        // NullPointerException here.
        adLoader!!.loadAd(AdRequest.Builder().build())


        (findViewById<View>(ViewIds.noExit) as TextView).setOnClickListener(ExitClickListener(0, this))
        (findViewById<View>(ViewIds.yesExit) as TextView).setOnClickListener(ExitClickListener(1, this))
    }
}
