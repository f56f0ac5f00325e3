/*
 * Lets the user pick device songs to add to an existing playlist. onCreate reads a playlist id and
 * the ids of songs to leave out from the intent, then shows every other device track in a
 * selectable adapter. The add button's listener saves the selected ids on a background coroutine
 * and, if this playlist is playing, appends those songs to the live queue. It then closes the
 * screen. The activity's canSubmit flag is shared with the listener so that repeated taps do not
 * submit twice.
 */
package com.lanradex.promusicplayer.ui.activitys

import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.ui.AppResources
import app.adapters.SelectableSongAdapter
import app.library.model.Song
import app.playlist.sync.ReadAudioFromDeviceRepository
import app.playlist.sync.saveSongsToDbCoroutine
import app.resources.ViewIds
import best.audio.music.player.R
import com.lanradex.promusicplayer.service.MusicService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AddSongToPlayListActivity : AppCompatActivity() {
    /**
     * The first tap on the add button sets this to false, so later taps before finish do nothing.
     * It is set back to true only when no song was selected.
     */
    var canSubmit = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.setBackgroundDrawableResource(AppResources.backgroundDrawable)
        setContentView(R.layout.activity_add_song_to_play_list)

        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar_add_song))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val recyclerView = findViewById<RecyclerView>(ViewIds.rv_add_to_playlist)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        val playlistId = intent.getStringExtra("playlistId")

        // With no playlist id, no adapter or click listener is attached, so the list stays empty
        // and the add button does nothing.
        if (playlistId != null) {
            var songs: MutableList<Song> =
                ReadAudioFromDeviceRepository.getInstance().allTracks.toMutableList()
            // Leave out the songs whose ids were passed in
            intent.getIntegerArrayListExtra("songIds")?.let {
                // For each passed id, only the first matching song is removed. The inner loop
                // breaks right after the removal, so it never keeps iterating over the changed
                // list. For example, tracks [1,2,3] with ids [2] leaves [1,3].
                songIds -> for (id in songIds)
                songLoop@ for (song in songs)
                    if (id == song.id)
                    {
                        songs.remove(song)
                        break@songLoop
                    }
            }

            val playlistsSongsAdapter = SelectableSongAdapter(this, songs)
            recyclerView.adapter = playlistsSongsAdapter

            val addSongs = findViewById<LinearLayout>(ViewIds.btn_add_songs)
            addSongs.setOnClickListener(AddSongClickListener(playlistsSongsAdapter, playlistId, this))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        return if (id == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    class AddSongClickListener(
        private val adapter: SelectableSongAdapter,
        private val playlistId: String,
        private val activity: AddSongToPlayListActivity
    ) : View.OnClickListener {
        override fun onClick(it: View?) {
            if (activity.canSubmit) {
                activity.canSubmit = false
                if (adapter.selectedSongIds.size > 0) {
                    val ids = adapter.selectedSongIds
                    // GlobalScope ties the save to no lifecycle, so it keeps running on the IO
                    // dispatcher after the activity finishes.
                    GlobalScope.launch (Dispatchers.IO, block = saveSongsToDbCoroutine(ids, playlistId, activity.applicationContext)
                    )

                    // When this playlist is the one playing, append the new songs to the queue
                    if (MusicService.instance!!.hasSongs())
                        // The queue is extended only when the service already has songs and its
                        // playType equals this playlist id. The service instance and
                        // playlistSource are asserted non-null here.
                        if (MusicService.instance!!.playType == playlistId)
                            for (id in ids) {
                                // Each selected id is looked up in the full track list. The match
                                // goes into both the service's songs list and its playlist media
                                // source, which keeps the two in the same order as the selected
                                // ids.
                                for (song in ReadAudioFromDeviceRepository.getInstance().allTracks.toMutableList())
                                    if (song.id == id) {
                                        MusicService.instance!!.songs.add(song)
                                        MusicService.instance!!.playlistSource!!.addMediaSource(
                                            MusicService.instance!!.createMediaSource(
                                                song.uri,
                                                song.id
                                            )
                                        )
                                        break
                                    }
                            }
                    // Finishes without waiting for the save coroutine, and canSubmit stays false.
                    activity.finish()
                } else {
                    // Re-enables submitting so the user can select songs and tap again after the
                    // toast.
                    activity.canSubmit = true
                    Toast.makeText(
                        activity,
                        activity.getString(R.string.no_song_selected),
                        Toast.LENGTH_SHORT).show()
                }
            }
        }

    }

}
