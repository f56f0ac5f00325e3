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
import c.g.b.c.g.a.i5
import c.g.b.c.g.a.ib
import c.g.b.c.g.a.kj2
import c.g.b.c.g.a.li2
import c.g.b.c.g.a.oj2
import c.g.b.c.g.a.wj2
import j.z.t

/**
 * Exit confirmation dialog that also loads a native ad into nativeAd_box.
 */
class ExitAdDialog(val mContext: Context) : Dialog(mContext) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_ads)
        val frameLayout  = findViewById<View>(ViewIds.nativeAd_box) as FrameLayout
        val adUnitId = mContext.resources.getString(R.string.native_ad)
        // Build the native ad loader by hand and request an ad for the box
        t.a(mContext as Any, "context cannot be null" as Any)
        val adClient = oj2.j.b
        val adapterCreator = ib()
        var adLoader: c.g.b.c.a.d? = null
        // Creation fails with NullPointerException when oj2.j.b is null.
        if (adClient == null) {
            throw NullPointerException()
        }
        val loaderBuilder = kj2(adClient, mContext, adUnitId, adapterCreator).a(mContext, false) as wj2
        val nativeAdListener = NativeAdViewBinder(this, frameLayout)
        // A RemoteException here is swallowed, so the dialog still shows without that listener.
        try {
            loaderBuilder.a(i5(nativeAdListener))
        } catch (e: RemoteException) {
        }
        val adListener = FrameAdListener(frameLayout)
        try {
            loaderBuilder.a(li2(adListener))
        } catch (e: RemoteException) {
        }
        try {
            // If this throws RemoteException, adLoader stays null and the !! on the next line
            // throws NullPointerException.
            adLoader = c.g.b.c.a.d(mContext, loaderBuilder.Y0())
        } catch (e: RemoteException) {
        }
        // The request goes out only here, after both listeners are attached.
        adLoader!!.a(c.g.b.c.a.e.a().a())


        (findViewById<View>(ViewIds.noExit) as TextView).setOnClickListener(ExitClickListener(0, this))
        (findViewById<View>(ViewIds.yesExit) as TextView).setOnClickListener(ExitClickListener(1, this))
    }
}
