/*
 * Room database over the playlist song and playlist info tables, built once per process by
 * getDatabase and reached through its three DAOs.
 */
package com.lanradex.promusicplayer.repository.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.playlist.db.HistoryDao
import app.playlist.db.PlaylistDao
import app.playlist.db.PlaylistInfo
import app.playlist.db.PlaylistSongDao
import app.playlist.db.PlaylistSongEntity

/**
 * Playlists and their songs; "lastPlayed" rows in the song table are the play history.
 */
@Database(entities = [PlaylistSongEntity::class, PlaylistInfo::class], version = 1, exportSchema = false)
abstract class PlaylistSongDatabase : RoomDatabase() {
    abstract fun playlistSongDao(): PlaylistSongDao
    abstract fun playlistDao(): PlaylistDao
    abstract fun historyDao(): HistoryDao

    companion object {
        /**
         * Volatile, so a thread's unlocked read sees a database that another thread has stored.
         */
        @Volatile
        private var instance: PlaylistSongDatabase? = null

        /**
         * Double-checked: once the database is built, the unlocked read returns it, and the second
         * check under the lock stops two threads that both saw null from building two databases;
         * applicationContext keeps no activity alive.
         */
        fun getDatabase(context: Context): PlaylistSongDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, PlaylistSongDatabase::class.java, "playlist_song_database")
                .build().also { instance = it }
        }
    }
}
