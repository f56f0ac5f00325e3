/*
 * Sorts songs by the one field that sortKey picks; text rules such as case come from the supplied
 * comparator.
 */
package app.sort

import app.library.model.Song

import java.util.Comparator

/**
 * sortKey 0 compares titles, 1 album names, 2 artist names and 3 the date added, with the
 * supplied string comparator. Any other key throws NullPointerException. Elements must be Song.
 */
class SongComparator<T>(
    private val sortKey: Int,
    private val comparator: Comparator<String>
) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // A bad key fails only when compare is called, not when the comparator is built.
        return when (sortKey) {
            0 -> comparator.compare((o1 as Song).title, (o2 as Song).title)
            1 -> comparator.compare((o1 as Song).albumName, (o2 as Song).albumName)
            2 -> comparator.compare((o1 as Song).artistName, (o2 as Song).artistName)
            // dateAdded is compared as text, so with a plain or case-insensitive comparator "9"
            // sorts after "10" unless the values share a width.
            3 -> comparator.compare((o1 as Song).dateAdded, (o2 as Song).dateAdded)
            else -> throw NullPointerException()
        }
    }
}
