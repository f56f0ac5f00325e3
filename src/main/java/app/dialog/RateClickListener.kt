/*
 * Click handler for RateDialog's two buttons, chosen by mode. Mode 0 stores RATE_FIVE_STAR as 1
 * and closes the dialog. Mode 1 shows a non-cancelable, full-width RateAppDialog only while
 * RATE_FIVE_STAR is still 0, then closes the dialog. Any other mode throws NullPointerException.
 */
package app.dialog

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import app.prefs.PreferenceStore
import com.lanradex.promusicplayer.ui.activitys.MainActivity

class RateClickListener(val mode: Int, val rateDialog: RateDialog) : View.OnClickListener {


    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                PreferenceStore.setPreference(rateDialog.mContext, "RATE_FIVE_STAR", 1)
                rateDialog.dismiss()
                return
            }
            1 -> {
                val mainActivity = rateDialog.mContext as MainActivity
                // The value is read back through toString().toInt(), so the 1 stored by mode 0
                // stops RateAppDialog from appearing on later taps.
                if (PreferenceStore.getPreference(mainActivity, "RATE_FIVE_STAR", 0).toString().toInt() == 0) {
                    val rateAppDialog: Dialog = RateAppDialog(mainActivity)
                    rateAppDialog.setCancelable(false)
                    rateAppDialog.show()
                    val window = rateAppDialog.window

                    if (window != null) {
                        // The size is set after show(), which makes the dialog span the screen
                        // width.
                        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    } else {
                        throw NullPointerException()
                    }
                }
                rateDialog.dismiss()
                return
            }
            else -> throw NullPointerException()
        }
    }
}
