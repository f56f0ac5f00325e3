/*
 * Builds a suspend block that turns song ids into playlist rows, inserts them in one batch and
 * then tells the music service that songs were added.
 */
package app.playlist.sync

import android.content.Context
import app.playlist.db.PlaylistSongEntity
import com.lanradex.promusicplayer.repository.db.PlaylistSongDatabase
import com.lanradex.promusicplayer.service.MusicService
import kotlinx.coroutines.CoroutineScope

/**
 * Nothing runs until the returned lambda is invoked, for example when it is passed to launch.
 * Calling this function alone writes nothing.
 */
fun saveSongsToDbCoroutine(
    songIds: List<Int>,
    playlistId: String,
    context: Context
): suspend CoroutineScope.() -> Unit = {
    val list = ArrayList<PlaylistSongEntity>()
    for (i in songIds.indices) {
        // A null id lets Room generate the key; rows keep the order of songIds.
        list.add(PlaylistSongEntity(null, playlistId, songIds[i]))
    }
    val database = PlaylistSongDatabase.getDatabase(context)
    database.playlistSongDao().insertAll(list)
    val musicService = MusicService.instance
    musicService!!.playlistSongsAdded.postValue(true)
}
