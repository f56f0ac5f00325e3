/*
 * Generic over T but casts each element to Album, so sorting any other element type throws
 * ClassCastException.
 */
package app.sort

import app.library.model.Album

class AlbumSongCountComparator<T : Any> : Comparator<T> {
    override fun compare(o: T, o1: T): Int {
        // Orders albums by song count, smallest first; both arguments must be Album.
        return (o as Album).songCount.compareTo((o1 as Album).songCount)
    }
}
