/*
 * Displays one playlist's songs by matching the playlist's stored entries against the library's
 * songs, and offers an add-song button and a shuffle-play button. Each id from selectedPlaylistId
 * starts a load on the IO dispatcher, then a main-thread step that binds the header, the empty
 * text, both button handlers and a fresh adapter. That step also subscribes to
 * MusicService.playlistSongsAdded, which reloads the entries and swaps the adapter's list. The
 * songs and adapter fields are shared across these steps: the add-song handler reads songs when
 * clicked, and the reload rewrites both.
 */
package app.ui.detail

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.PlaylistSongAdapter
import app.ads.ui.AppResources
import app.library.model.Song
import app.playlist.db.PlaylistSongEntity
import app.resources.ViewIds
import app.sort.MusicViewModel
import best.audio.music.player.R
import com.bumptech.glide.Glide
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lanradex.promusicplayer.service.MusicService
import com.lanradex.promusicplayer.ui.activitys.AddSongToPlayListActivity
import java.util.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows the songs of the playlist whose id arrives through mainViewModel.selectedPlaylistId, with add-song
 * and shuffle buttons.
 */
class PlaylistDetailFragment : BaseDetailFragment() {
    /**
     * Inflated by the base class in onCreateView; every lookup in the observers goes through it.
     */
    lateinit var rootView: View

    /**
     * Set in the main-thread step for each playlist id, and read by the reload observer registered
     * after it.
     */
    var adapter: PlaylistSongAdapter? = null

    override val mainViewModel: MusicViewModel by activityViewModels()

    /**
     * Playlist entries from the last load or reload; the add-song handler reads it when clicked,
     * not when bound.
     */
    var songs: List<PlaylistSongEntity> = mutableListOf()

    override fun onViewDestroyed() {
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The base view is forced non-null here, so a null from super.onCreateView throws.
        rootView = super.onCreateView(inflater, container, savedInstanceState)!!
        // Shown before any id arrives; the observer below then sets the button's visibility for
        // each id.
        rootView.findViewById<FloatingActionButton>(ViewIds.fab_add_song).visibility = View.VISIBLE
        // Every new playlist id rebuilds the list, the header and the button handlers. The
        // "lastPlayed" id hides the add-song button; any other id shows it.
        mainViewModel.selectedPlaylistId.observe(viewLifecycleOwner) { playlistId ->
            rootView.findViewById<FloatingActionButton>(ViewIds.fab_add_song).visibility =
                if (playlistId == "lastPlayed") View.GONE else View.VISIBLE
            rootView.findViewById<CollapsingToolbarLayout>(ViewIds.collapsedAppBar).title =
                mainViewModel.playlistTitle
            // Tied to the view, so a load still running when the view goes is cancelled with it.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                // Library songs for this id, in playlist order; the adapter and the shuffle
                // handler both take this list.
                val mSongs = mutableListOf<Song>()
                // Copy of the library taken before the IO work; the reload below matches
                // against this same copy.
                val listSongs = mainViewModel.getSongs().toMutableList()
                // Playlist entries for this id; the nested loop below resolves each songId against
                // the library copy.
                songs = mainViewModel.getPlaylistSongs(playlistId)
                // Stays true only when no entry matches a library song, so a playlist whose
                // entries all point to songs missing from the library still shows the empty text.
                var isEmpty = true
                // Each entry takes the first library song with the same id. For example, entries
                // with songIds 7, 3, 7 and library ids 3 and 7 give song 7, song 3, song 7:
                // playlist order is kept and duplicates repeat, while an id missing from the
                // library is skipped.
                for (song in songs) {
                    for (sN in listSongs) {
                        if (song.songId == sN.id) {
                            isEmpty = false
                            mSongs.add(sN)
                            break
                        }
                    }
                }

                // Child of the IO coroutine, so it runs after the matching loop is done and does
                // the view work on the main thread.
                launch(Dispatchers.Main) {
                    rootView.findViewById<TextView>(ViewIds.tv_empty).visibility =
                        if (isEmpty) View.VISIBLE else View.GONE
                    rootView.findViewById<ImageView>(ViewIds.img_intro).clipToOutline = true
                    // Random header background; out-of-range indices fall back to the last one
                    val index = Random().nextInt(6)
                    Glide.with(this@PlaylistDetailFragment)
                        .load(
                            AppResources.backgroundDrawables[if (index in 0..6) index else 6]
                        )
                        .into(rootView.findViewById<ImageView>(ViewIds.img_intro))

                    rootView.findViewById<FloatingActionButton>(ViewIds.fab_add_song)
                        .setOnClickListener {
                            // Built from the songs field when clicked, so ids added by a later
                            // reload are included.
                            val songIds: ArrayList<Int> = arrayListOf()
                            for (song in songs) {
                                songIds.add(song.songId)
                            }
                            val intent = Intent(requireActivity(), AddSongToPlayListActivity::class.java)
                            // The extras are the current entry ids under "songIds" and the
                            // playlist id under "playlistId".
                            intent.putIntegerArrayListExtra("songIds", songIds)
                            intent.putExtra("playlistId", playlistId)
                            startActivityForResult(
                                intent,
                                -1
                            )
                        }

                    // A new adapter for each playlist id, holding mSongs from this load.
                    adapter =
                        PlaylistSongAdapter(
                            requireActivity(),
                            mSongs,
                            playlistId,
                            mainViewModel
                        )
                    rootView.findViewById<RecyclerView>(ViewIds.rv_song).apply {
                        setHasFixedSize(true)
                        layoutManager = LinearLayoutManager(requireActivity())
                        adapter = this@PlaylistDetailFragment.adapter
                    }

                    rootView.findViewById<FloatingActionButton>(ViewIds.fab_detail)
                        .setOnClickListener {
                            // Four cases, by shuffle state and by whether the service's playType
                            // equals this playlist id. Shuffle on with the same playlist turns
                            // shuffle off. Every other case turns shuffle on and shows the
                            // shuffle-on message. When the playType differs, playback also
                            // restarts at index 0 of mSongs.
                            when (MusicService.instance!!.player.shuffleModeEnabled) {
                                true -> {
                                    when (MusicService.instance!!.playType == playlistId) {
                                        true -> {
                                            MusicService.instance!!.player.shuffleModeEnabled =
                                                false
                                            Toast.makeText(
                                                requireActivity(),
                                                getString(R.string.shuffle_off), Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                        else -> {
                                            Toast.makeText(
                                                requireActivity(),
                                                getString(R.string.shuffle_on), Toast.LENGTH_SHORT
                                            ).show()
                                            // The list is loaded before shuffle is enabled, so
                                            // shuffle applies to the new queue.
                                            MusicService.instance!!.playList(mSongs, 0, playlistId)
                                            MusicService.instance!!.player.shuffleModeEnabled = true
                                        }
                                    }
                                }

                                else -> {
                                    when (MusicService.instance!!.playType == playlistId) {
                                        true -> {
                                            Toast.makeText(
                                                requireActivity(),
                                                getString(R.string.shuffle_on), Toast.LENGTH_SHORT
                                            ).show()
                                            // This playlist is already loaded in the service, so
                                            // only the mode changes and playback is not restarted.
                                            MusicService.instance!!.player.shuffleModeEnabled = true
                                        }
                                        else -> {
                                            Toast.makeText(
                                                requireActivity(),
                                                getString(R.string.shuffle_on), Toast.LENGTH_SHORT
                                            ).show()
                                            MusicService.instance!!.playList(mSongs, 0, playlistId)
                                            MusicService.instance!!.player.shuffleModeEnabled = true
                                        }
                                    }
                                }
                            }
                        }

                    // Reacts only to true, then reloads the playlist from the database and swaps
                    // the adapter's list. The observer left by an earlier id goes first, so only
                    // the current playlist is reloaded.
                    MusicService.instance!!.playlistSongsAdded.removeObservers(viewLifecycleOwner)
                    MusicService.instance!!.playlistSongsAdded.observe(viewLifecycleOwner) {
                        if (it) {
                            // Rebuilt on each true value from the service, using the library copy
                            // taken for this playlist id.
                            val newList = mutableListOf<Song>()
                            // Launched in the fragment's lifecycleScope rather than the view's.
                            lifecycleScope.launch(Dispatchers.IO) {
                                songs = mainViewModel.getPlaylistSongs(playlistId)
                                for (song in songs) {
                                    for (sN in listSongs) {
                                        if (song.songId == sN.id) {
                                            newList.add(sN)
                                            break
                                        }
                                    }
                                }
                                withContext(Dispatchers.Main) {
                                    // Hidden whatever the reloaded list holds.
                                    rootView.findViewById<TextView>(ViewIds.tv_empty).visibility =
                                        View.GONE
                                    // The adapter was assigned earlier in the same main-thread
                                    // step, before this observer was registered.
                                    adapter!!.songs = newList
                                    adapter!!.notifyDataSetChanged()
                                }
                            }
                            // Runs right after the reload is launched, not after it ends. The
                            // observer then receives false and ignores it, and the next true
                            // starts another reload.
                            MusicService.instance!!.playlistSongsAdded.value = false
                        }
                    }
                }
            }
        }
        // Returns at once; the list and header are filled in later, once an id arrives and its
        // load ends.
        return rootView
    }

    /**
     * Does nothing beyond the base class's onDestroyView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
