/*
 * Click handler that hides the main bottom sheet of MainActivity and sets its player control
 * layout to GONE.
 */
package app.ads.ui

import android.view.View
import android.widget.LinearLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lanradex.promusicplayer.ui.activitys.MainActivity

/**
 * bottom sheet out.
 * visibility gone to queue layout
 */
class BottomSheetCollapseListener(val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // STATE_HIDDEN hides the sheet completely instead of collapsing it to its peek height.
        activity.mainBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        activity.findViewById<LinearLayout>(app.resources.ViewIds.bottom_sheet_main_player_control).visibility = View.GONE
    }
}
