/*
 * Touch listener that returns true for every event, so the view's own touch handling never runs.
 */
package app.dialog

import android.view.MotionEvent
import android.view.View

class ConsumeTouchListener : View.OnTouchListener {

    companion object {
        val consumeTouch =  ConsumeTouchListener()
    }
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        return true
    }
}
