/*
 * Click handler for the exit dialog. Mode 0 dismisses it, mode 1 calls onBackPressed on its
 * context, which must be a MainActivity, and any other mode throws NullPointerException.
 */
package app.dialog

import android.view.View
import com.lanradex.promusicplayer.ui.activitys.MainActivity

class ExitClickListener(val mode: Int, val exitDialog: ExitAdDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        when(mode){
            0->{
                exitDialog.dismiss()
                return
            }
            1-> {
            val mainActivity = exitDialog.mContext as MainActivity
                mainActivity.onBackPressed()
                return
            }
            else -> throw NullPointerException()
        }
    }
}
