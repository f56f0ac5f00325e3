package app.dialog

import android.view.View
import android.widget.FrameLayout
import c.g.b.c.a.c_2

/**
 * The container's visibility follows whichever of the two callbacks ran last.
 */
class FrameAdListener(private val container: FrameLayout) : c_2() {
    override fun b(errorCode: Int) {
        container.visibility = View.GONE
    }

    override fun v() {
        container.visibility = View.VISIBLE
    }
}
