/*
 * Sorts artists by artistName, and the injected string comparator alone decides case and locale;
 * equal names return 0.
 */
package app.sort

import app.library.model.Artist

class ArtistNameComparator<T : Any>(val comparator: Comparator<String>) :
    Comparator<T> {
    override fun compare(o: T, o1: T): Int {
        // Orders artists by name with the supplied string comparator; arguments must be Artist.
        return comparator.compare(
            (o as Artist).artistName,
            (o1 as Artist).artistName,
        )
    }
}
