/*
 * Folder name paired with its mutable song list; holds data only.
 */
package app.library.model

class SongFolder {
    val songs: MutableList<Song> = ArrayList<Song>()

    @JvmField
    var name: String = ""

}
