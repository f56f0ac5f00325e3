/*
 * Ascending song-count order; equal counts return 0, so a stable sort keeps their existing order.
 */
package app.sort

import app.library.model.Artist

class ArtistSongCountComparator<T : Any> :
    Comparator<T> {
    override fun compare(o: T, o1: T): Int {
        // Orders artists by song count, smallest first; both arguments must be Artist.
        return (o as Artist).songCount.compareTo((o1 as Artist).songCount)
    }
}
