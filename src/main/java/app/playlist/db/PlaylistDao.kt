/*
 * Room DAO whose calls all suspend: it reads every playlist, inserts one, and removes one song
 * from one playlist by matching both ids.
 */
package app.playlist.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface PlaylistDao {

    @Query("SELECT * FROM PlaylistInfo")
    suspend fun getAllPlaylistSync(): List<PlaylistInfo>

    @Insert
    suspend fun insertPlaylist(playlist: PlaylistInfo)

    @Query("DELETE FROM PlaylistSongEntity WHERE songId = :songId AND playlistId = :playlistId")
    suspend fun deletePlaylistSongBlock(songId: Int, playlistId: String)
}
