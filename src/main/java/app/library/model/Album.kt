/*
 * Groups songs into an album and derives the name, artist and id from the first song in the list.
 * An empty album instead reads from a placeholder song with -1 ids and empty strings.
 */
package app.library.model

import android.content.Context
import android.net.Uri
import androidx.annotation.NonNull
import best.audio.music.player.R

class Album {
    @JvmField
    val songs: MutableList<Song> = ArrayList<Song>()

    @get:NonNull
    val albumName: String
        get() = firstSong.albumName

    @get:NonNull
    val artistName: String
        get() = firstSong.artistName

    /**
     * When the list is empty, each call builds a new placeholder, so albumName is "" and albumId
     * is -1 instead of throwing.
     */
    val firstSong: Song
        get() =
            if (songs.isEmpty()) Song(
                -1,
                Uri.parse(""),
                "",
                -1,
                -1,
                -1.toLong(),
                "",
                -1.toLong(),
                -1,
                "",
                -1,
                "",
                ""
            ) else songs[0]

    val albumId: Int get() = firstSong.albumId

    val songCount: Int get() = songs.size

    @NonNull
    override fun toString(): String = "Album{songs=$songs}"

    /**
     * Joins the count and a localized string with a space; 12 songs gives "12 " followed by the
     * resource text.
     */
    @NonNull
    fun describeSongCount(@NonNull context: Context): String = songCount.toString() + " " + context.getString(R.string.song_number)
}
