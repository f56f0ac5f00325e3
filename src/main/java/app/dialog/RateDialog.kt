/*
 * Dialog whose itNo and itOK buttons get RateClickListener modes 0 and 1. itOK casts mContext, so
 * the dialog must be built with a MainActivity.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.resources.ViewIds
import best.audio.music.player.R

class RateDialog(val mContext: Context) : Dialog(mContext) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_you_like_app)
        (findViewById<View>(ViewIds.itNo) as TextView).setOnClickListener(RateClickListener(0, this))
        (findViewById<View>(ViewIds.itOK) as TextView).setOnClickListener(RateClickListener(1, this))
    }



}
