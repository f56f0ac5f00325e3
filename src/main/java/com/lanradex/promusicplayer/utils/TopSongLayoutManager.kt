/*
 * Pins a queue row at a pixel offset through two properties.
 */
package com.lanradex.promusicplayer.utils

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Vertical list of the play queue. Setting scrollPosition and scrollOffset brings that row to the
 * given offset from the top on the next layout.
 */
class TopSongLayoutManager(context: Context) : LinearLayoutManager(context) {
    var scrollPosition = -1
        set(value) {
            field = value
            scrollToPositionWithOffset(value, scrollOffset)
        }
    /**
     * Set the offset first: offset 120, then position 5, puts row 5 120 px down; each setter
     * scrolls, so the other order scrolls twice.
     */
    var scrollOffset = 0
        set(value) {
            field = value
            scrollToPositionWithOffset(scrollPosition, value)
        }
}
