/*
 * Orders Album items by sortKey: 0 compares albumName and 1 compares artistName, both with the
 * given string comparator. Any other key throws NullPointerException on the first comparison.
 */
package app.playlist.sync

import app.library.model.Album

import java.util.Comparator

class SortKeyComparator<T>(
    private val sortKey: Int,
    private val comparator: Comparator<String>
) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return when (sortKey) {
            0 -> {
                comparator.compare((o1 as Album).albumName, (o2 as Album).albumName)
            }
            1 -> {
                comparator.compare((o1 as Album).artistName, (o2 as Album).artistName)
            }
            else -> throw NullPointerException()
        }
    }

}
