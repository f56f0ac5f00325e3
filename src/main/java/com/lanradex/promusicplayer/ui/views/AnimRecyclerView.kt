/*
 * Adds one call that refreshes every row and replays the entry animation.
 */
package com.lanradex.promusicplayer.ui.views

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView whose rows are redrawn with the layout animation set on it in the layout.
 */
class AnimRecyclerView(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    fun runLayoutAnimation() {
        // Rebinds the rows first so the animation runs over fresh ones; without an adapter, only
        // the animation runs.
        adapter?.notifyDataSetChanged()
        scheduleLayoutAnimation()
    }
}
