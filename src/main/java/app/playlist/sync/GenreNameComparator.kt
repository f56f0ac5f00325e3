/*
 * Orders items by name with the given string comparator, after casting each item to SongFolder.
 */
package app.playlist.sync

import app.library.model.SongFolder

import java.util.Comparator

class GenreNameComparator<T>(
    private val comparator: Comparator<String>
) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return comparator.compare((o1 as SongFolder).name, (o2 as SongFolder).name)
    }
}
