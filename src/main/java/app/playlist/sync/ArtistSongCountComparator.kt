/*
 * Any element that is not an Artist throws ClassCastException when compared, and equal counts
 * return 0.
 */
package app.playlist.sync

import app.library.model.Artist

import java.util.Comparator

/**
 * Orders artists by song count, ascending.
 */
class ArtistSongCountComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return (o1 as Artist).songCount.compareTo((o2 as Artist).songCount)
    }

}
