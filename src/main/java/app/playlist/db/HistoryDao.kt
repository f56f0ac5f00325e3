/*
 * Room DAO with two suspend deletes keyed by a playlist name, one for its PlaylistInfo row and one
 * for its song entries.
 */
package app.playlist.db

import androidx.room.Dao
import androidx.room.Query

@Dao
interface HistoryDao {

    @Query("DELETE FROM PlaylistInfo WHERE name = :name")
    suspend fun deletePlaylist(name: String)

    @Query("DELETE FROM PlaylistSongEntity WHERE playlistId = :playlistId")
    suspend fun deletePlaylistSongs(playlistId: String)
}
