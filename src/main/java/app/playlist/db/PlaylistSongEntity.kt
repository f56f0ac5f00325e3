/*
 * Room row that links one song id to a playlist's string id. The generated key allows repeated
 * pairs.
 */
package app.playlist.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "PlaylistSongEntity"
)
data class PlaylistSongEntity(
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null, // Auto-generated primary key
    var playlistId: String,
    var songId: Int
)
