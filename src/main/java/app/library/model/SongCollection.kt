/*
 * Named, mutable list of songs with no behavior of its own.
 */
package app.library.model

class SongCollection {
    val songs: MutableList<Song> = ArrayList()

    @JvmField
    var name: String = ""
}
