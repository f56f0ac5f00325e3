/*
 * Orders items by name with the given string comparator, after casting each item to
 * SongCollection.
 */
package app.playlist.sync

import app.library.model.SongCollection

import java.util.Comparator

class FolderNameComparator<T>(
    private val comparator: Comparator<String>
) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return comparator.compare((o1 as SongCollection).name, (o2 as SongCollection).name)
    }
}
