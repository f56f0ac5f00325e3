/*
 * Touch listener whose result depends on mode: 1 consumes every touch, 0 lets it through to the
 * view, and any other mode throws NullPointerException.
 */
package app.dialog

import android.view.MotionEvent
import android.view.View

class TouchSwitch(val mode: Int) : View.OnTouchListener {
    companion object {
        val allowTouch = TouchSwitch(0)
        val swallowTouch = TouchSwitch(1)
    }

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        when (mode) {
            1 -> return true
            0 -> return false
            else -> throw NullPointerException()
        }
    }
}
