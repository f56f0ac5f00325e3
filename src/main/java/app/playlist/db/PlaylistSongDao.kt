package app.playlist.db

import androidx.room.Dao
import androidx.room.Insert

@Dao
interface PlaylistSongDao {

    /**
     * This suspends, so it must be called from a coroutine.
     */
    @Insert
    suspend fun insertAll(songs: List<PlaylistSongEntity>)
}
