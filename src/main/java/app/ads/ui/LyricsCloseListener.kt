/*
 * Closes the lyrics page by hiding the given bottom sheet and setting the lyric container to GONE.
 */
package app.ads.ui

import android.view.View
import android.widget.LinearLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lanradex.promusicplayer.ui.activitys.MainActivity
import com.lanradex.promusicplayer.utils.CustomBottomSheetBehavior

/**
 * Lyric page close listener
 * close bottom sheet for lyric page
 */
class LyricsCloseListener(val activity: MainActivity, val behavior: CustomBottomSheetBehavior?) : View.OnClickListener {
    override fun onClick(v: View?) {
        // behavior is nullable in the constructor but must be non-null by the time of a click,
        // because it is force-unwrapped here.
        behavior!!.state = BottomSheetBehavior.STATE_HIDDEN
        activity.findViewById<LinearLayout>(app.resources.ViewIds.lyric_container).visibility = View.GONE
    }
}
