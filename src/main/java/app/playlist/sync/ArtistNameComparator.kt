/*
 * Orders items by artistName with the given string comparator, after casting each item to Artist.
 */
package app.playlist.sync

import app.library.model.Artist

import java.util.Comparator

class ArtistNameComparator<T>(
    private val comparator: Comparator<String>
) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return comparator.compare((o1 as Artist).artistName, (o2 as Artist).artistName)
    }
}
