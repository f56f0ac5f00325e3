/*
 * Genres are SongFolder objects here, sorted by name; the injected string comparator decides case
 * and locale, and equal names return 0.
 */
package app.sort

import app.library.model.SongFolder

class GenreNameComparator<T : Any>(val comparator: Comparator<String>) :
    Comparator<T> {
    override fun compare(o: T, o1: T): Int {
        // Orders genres by name with the supplied string comparator; arguments must be
        // SongFolder.
        return comparator.compare(
            (o as SongFolder).name,
            (o1 as SongFolder).name
        )
    }
}
