/*
 * Track record that Android can pass between components as a Parcelable. writeToParcel writes
 * fourteen fields in a fixed order, and the private Parcel constructor reads them back in that
 * same order when reached through CREATOR. equals and hashCode both use every field, so two songs
 * match only when all their values match. formatDuration turns the stored duration into m:ss text.
 */
package app.library.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.NonNull
import java.util.Locale

class Song(
    @JvmField val id: Int,
    @JvmField val uri: Uri,
    @JvmField var title: String,
    @JvmField val songNumber: Int,
    val year: Int,
    @JvmField val duration: Long,
    val folderPath: String = "",
    val dateModified: Long,
    @JvmField val albumId: Int,
    var albumName: String = "",
    val artistId: Int,
    var artistName: String = "",
    val dateAdded: String,
    var genres: String = "unknown",
) : Parcelable {

    /**
     * Treats duration as milliseconds, so 125000 becomes 2 minutes 5 seconds and prints as "2:05".
     * A positive duration that rounds to 0:00 is read again as seconds, so 75 prints as "1:15". A
     * duration of zero prints "0:00".
     */
    fun formatDuration(): String {
            var minutes = duration / 1000 / 60
            var seconds = duration / 1000 % 60

            if (duration > 0 && minutes == 0L && seconds == 0L) {
                minutes = duration / 60
                seconds = duration % 60
            }

            return java.lang.String.format(
                Locale.getDefault(),
                "%01d:%02d", minutes, seconds
            )
        }

    /**
     * This order must match the private constructor exactly. Adding, removing or reordering a
     * field on one side only shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeParcelable(uri, flags)
        parcel.writeString(title)
        parcel.writeInt(songNumber)
        parcel.writeInt(year)
        parcel.writeLong(duration)
        parcel.writeString(folderPath)
        parcel.writeLong(dateModified)
        parcel.writeInt(albumId)
        parcel.writeString(albumName)
        parcel.writeInt(artistId)
        parcel.writeString(artistName)
        parcel.writeString(dateAdded)
        parcel.writeString(genres)
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int = 0

    /**
     * Builds songs through the private Parcel constructor, which this nested class can call.
     */
    class SongCreator : Parcelable.Creator<Song> {
        override fun createFromParcel(parcel: Parcel): Song = Song(parcel)

        override fun newArray(size: Int): Array<Song?> = arrayOfNulls(size)
    }

    /**
     * Compares all fourteen properties, so the same id with an edited title counts as a different
     * song. hashCode has to keep using this same set of fields.
     */
    override fun equals(other: Any?): Boolean = this === other || other is Song &&
            id == other.id && uri == other.uri && title == other.title && songNumber == other.songNumber && year == other.year && duration == other.duration && folderPath == other.folderPath && dateModified == other.dateModified && albumId == other.albumId && albumName == other.albumName && artistId == other.artistId && artistName == other.artistName && dateAdded == other.dateAdded && genres == other.genres

    /**
     * Uses 31-multiplier accumulation over the same fields that equals compares. Int ids are added
     * directly because an Int's hash is its own value.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + uri.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + songNumber.hashCode()
        result = 31 * result + year.hashCode()
        result = 31 * result + duration.hashCode()
        result = 31 * result + folderPath.hashCode()
        result = 31 * result + dateModified.hashCode()
        result = 31 * result + albumId
        result = 31 * result + albumName.hashCode()
        result = 31 * result + artistId
        result = 31 * result + artistName.hashCode()
        result = 31 * result + dateAdded.hashCode()
        result = 31 * result + genres.hashCode()
        return result
    }

    @NonNull
    override fun toString(): String =
        "Song(id=$id, uri=$uri, title=$title, songNumber=$songNumber, year=$year, duration=$duration, fistContainFolder=$folderPath, dateModified=$dateModified, albumId=$albumId, albumName=$albumName, artistId=$artistId, artistName=$artistName, dateAdded=$dateAdded, genres=$genres)"




    /**
     * Reads in writeToParcel's order. The !! checks throw NullPointerException if the Uri or any
     * string comes back null.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readParcelable(Song::class.java.classLoader)!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Song> = SongCreator()
    }
}
