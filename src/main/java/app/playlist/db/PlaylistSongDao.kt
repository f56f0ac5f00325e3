/*
 * Room access for playlist-song rows. It inserts rows in one batch and returns one playlist's rows
 * in ascending id order, which is the order they were inserted.
 */
package app.playlist.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface PlaylistSongDao {

    @Insert
    suspend fun insertAll(songs: List<PlaylistSongEntity>)

    @Query("SELECT * FROM PlaylistSongEntity WHERE playlistId = :playlistId order by id asc")
    suspend fun getPlaylistSongs(playlistId: String?): List<PlaylistSongEntity>
}
