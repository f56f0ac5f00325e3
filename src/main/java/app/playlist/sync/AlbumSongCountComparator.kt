/*
 * Sorting with this puts albums with fewer songs first; equal counts compare as 0, so a stable
 * sort keeps their order.
 */
package app.playlist.sync

import app.library.model.Album

import java.util.Comparator

/**
 * Orders albums by song count, ascending. Elements must be Album.
 */
class AlbumSongCountComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return (o1 as Album).songCount.compareTo((o2 as Album).songCount)
    }

}
