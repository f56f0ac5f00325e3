/*
 * Shows the songs of one playlist in a RecyclerView, highlights the song the music service
 * currently holds, and lets the user play from a row or remove a song through a popup menu. The
 * adapter observes the service's currentSong and isPlaying LiveData through two PlaybackObserver
 * instances. These observers move playingPosition and ask for rebinds, and onBindViewHolder reads
 * that position to choose colours and the bar image. Deleting a song changes the in-memory list
 * first, then the service's queue when it is playing this same playlist, and last the database on
 * a background dispatcher. The context must be a LifecycleOwner (a MainActivity for deletes), and
 * MusicService.instance must be set before construction.
 */
package app.adapters

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import app.resources.ViewIds
import app.ads.ui.AppResources
import app.library.model.Song
import app.sort.MusicViewModel
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import best.audio.music.player.R
import com.lanradex.promusicplayer.service.MusicService
import com.lanradex.promusicplayer.ui.activitys.MainActivity
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PlaylistSongAdapter(
    private val context: Context,
    var songs: MutableList<Song>,
    private val playlistId: String,
    private val mainViewModel: MusicViewModel
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Adapter index of the highlighted row, or -1 when no row is highlighted; onBindViewHolder
     * compares each position against it.
     */
    private var playingPosition = -1
    /**
     * Id of the song last highlighted by the currentSong observer, so its row can be found and
     * cleared even after the list has shifted; it stays -1 until such a song is seen.
     */
    private var playingSongId = -1

    init {
        // The lastPlayed list is shown in reverse of the order it arrives in, and the reversal
        // changes the caller's list in place.
        if (playlistId == "lastPlayed") {
            songs.reverse()
        }
        // Both observations are tied to the context's lifecycle, so the cast throws if the context
        // is not a LifecycleOwner; LiveData also delivers its current value once the owner is
        // active, so a song already playing is highlighted right away.
        MusicService.instance!!.currentSong.observe(context as LifecycleOwner, PlaybackObserver(0, this))
        MusicService.instance!!.isPlaying.observe(context as LifecycleOwner, PlaybackObserver(1, this))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_song, parent, false)
        return SongViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SongViewHolder).binder.findViewById<TextView>(ViewIds.text_song_name).apply {
            text = songs[position].title
        }
        holder.binder.findViewById<TextView>(ViewIds.tv_artist_name).apply {
            text = songs[position].artistName
        }
        holder.binder.findViewById<TextView>(ViewIds.tv_song_time).apply {
            text = songs[position].formatDuration()
        }

        // Every branch sets the bar visibility and all three text colours, because recycled
        // holders keep whatever the previous bind left on them.
        if (position == playingPosition) {
            holder.binder.findViewById<ImageView>(ViewIds.music_bar).apply {
                visibility = View.VISIBLE
            }
            Glide.with(context).load(R.drawable.music_bar)
                .into(holder.binder.findViewById<ImageView>(ViewIds.music_bar))
            holder.binder.findViewById<TextView>(ViewIds.text_song_name)
                .setTextColor(ContextCompat.getColor(context, AppResources.accentColor))
            holder.binder.findViewById<TextView>(ViewIds.tv_artist_name)
                .setTextColor(ContextCompat.getColor(context, AppResources.accentColor))
            holder.binder.findViewById<TextView>(ViewIds.tv_song_time)
                .setTextColor(ContextCompat.getColor(context, AppResources.accentColor))
        } else {
            holder.binder.findViewById<ImageView>(ViewIds.music_bar).apply {
                visibility = View.GONE
            }
            holder.binder.findViewById<TextView>(ViewIds.text_song_name)
                .setTextColor(ContextCompat.getColor(context, R.color.white))
            holder.binder.findViewById<TextView>(ViewIds.tv_artist_name)
                .setTextColor(ContextCompat.getColor(context, R.color.white_65))
            holder.binder.findViewById<TextView>(ViewIds.tv_song_time)
                .setTextColor(ContextCompat.getColor(context, R.color.white_65))
        }

        val artImage = holder.binder.findViewById<ImageView>(ViewIds.image_song).apply {
            clipToOutline = true
        }
        val sArtworkUri = Uri.parse("content://media/external/audio/albumart")
        val albumArtUri =
            ContentUris.withAppendedId(sArtworkUri, songs[position].albumId.toLong())
        val requestBuilder = Glide.with(context).asBitmap()
        // set the album art uri as the model to load
        requestBuilder
            .load(albumArtUri)
            .placeholder(AppResources.iconDrawable)
            .override(320, 320)
            .centerCrop()
            .into(holder.binder.findViewById<ImageView>(ViewIds.image_song))

        // Tapping a row hands the whole songs list, including any rows beyond the lastPlayed cap,
        // to the service, starting at this position and tagged with playlistId.
        holder.binder.setOnClickListener {
            MusicService.instance!!.playList(songs, position, playlistId)
        }

        // For lastPlayed the options button is hidden, so the listener attached below cannot be
        // reached.
        if (playlistId == "lastPlayed") {
            holder.binder.findViewById<ImageView>(ViewIds.img_options).apply {
                visibility = View.GONE
            }
        }
        // The listener keeps the position from bind time; after a removal, the range-change notice
        // rebinds the later rows so their listeners get the shifted positions.
        holder.binder.findViewById<ImageView>(ViewIds.img_options)
            .setOnClickListener(OptionsClickListener(this, holder, position))
    }

    override fun getItemCount(): Int {
        // lastPlayed shows at most 25 rows: with 40 songs only indexes 0 to 24 of the reversed
        // list are bound, while other playlists show every song.
        return if (playlistId == "lastPlayed" && songs.size > 25) 25 else songs.size
    }

    private class OptionsClickListener(
        private val adapter: PlaylistSongAdapter,
        private val holder: SongViewHolder,
        private val position: Int
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            PopupMenu(adapter.context, holder.binder.findViewById<ImageView>(ViewIds.img_options)).apply {
                inflate(R.menu.delete_playlist)
                setOnMenuItemClickListener(MenuItemListener())
                // Reflection reaches the popup's private mPopup field and calls
                // setForceShowIcon(true) on it; any failure is swallowed, so the menu still shows
                // without that setting.
                try {
                    val fieldMPopup = PopupMenu::class.java.getDeclaredField("mPopup")
                    fieldMPopup.isAccessible = true
                    val mPopup = fieldMPopup.get(this)
                    mPopup.javaClass.getDeclaredMethod("setForceShowIcon", Boolean::class.java)
                        .invoke(mPopup, true)
                } catch (ignored: Exception) {
                }
                show()
            }
        }

        private inner class MenuItemListener : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                return when {
                    item!!.itemId == R.id.delete_playlist -> {
                        // Deleting the song the service currently holds is refused with a toast,
                        // and the click still counts as handled.
                        val songID = adapter.songs[position].id
                        val currentSong = MusicService.instance?.currentSong?.value
                        if (currentSong != null && songID == currentSong.id) {
                            Toast.makeText(
                                adapter.context,
                                adapter.context.getString(R.string.can_not_delete),
                                Toast.LENGTH_LONG
                            ).show()
                            return true
                        }
                        // The id is read before removeAt, because after the removal this position
                        // holds the next song.
                        val selectedSongId = adapter.songs[position].id
                        var removeFailed = false

                        try {
                            // If the removal or the notices throw, the service queue and the
                            // database are both left untouched.
                            adapter.songs.removeAt(position)
                            adapter.notifyItemRemoved(position)
                            adapter.notifyItemRangeChanged(position, adapter.itemCount)
                        } catch (e: Exception) {
                            removeFailed = true
                        }
                        if (!removeFailed) {
                            // A song is given again only once one has played; the list observers take no null.
                            MusicService.instance?.currentSong?.value?.let { MusicService.instance?.currentSong?.value = it }

                            //delete for play queue list!
                            if (MusicService.instance?.playType == adapter.playlistId) {
                                // When the service is playing this same playlist, the queue entry
                                // whose tag equals the removed id is dropped from the media source
                                // and from the service's songs list at the same index, which
                                // relies on the two staying aligned.
                                val playlistSource = MusicService.instance?.playlistSource
                                if (playlistSource != null) {
                                    for (i in 0 until playlistSource.getSize()) {
                                        val mediaSource =
                                            MusicService.instance!!.playlistSource!!.getMediaSource(i)
                                        if (mediaSource.tag == selectedSongId) {
                                            try {
                                                MusicService.instance?.playlistSource?.removeMediaSource(i)
                                                MusicService.instance?.songs?.removeAt(i)
                                            } catch (e: Exception) {

                                            }
                                            // Only the first matching entry is removed; the loop
                                            // bound was read before the removal, so the loop must
                                            // not go on.
                                            break
                                        }
                                    }
                                }
                            }
                            (adapter.context as MainActivity).lifecycleScope.launch(Dispatchers.IO) {
                                // The playlist row is deleted on the IO dispatcher inside
                                // MainActivity's lifecycleScope, so the cast above needs that
                                // activity.
                                adapter.mainViewModel.database.playlistDao()
                                    .deletePlaylistSongBlock(selectedSongId, adapter.playlistId)
                            }
                        }
                        true
                    }
                    else -> true
                }
            }
        }
    }

    /**
     * One observer class serves both LiveData streams: mode 0 receives the current Song and mode 1
     * the isPlaying flag, and any other mode throws.
     */
    private class PlaybackObserver<T>(
        val mode: Int,
        private val adapter: PlaylistSongAdapter
    ) : Observer<T> {

        override fun onChanged(value: T) {
            when (mode) {
                0 -> {
                    // Example: moving from song id 7 at row 2 to id 9 at row 5 clears and rebinds
                    // row 2, then sets playingPosition to 5 and playingSongId to 9; if the new
                    // song is not in this playlist, no row is highlighted.
                    val song = value as Song?
                    for (i in adapter.songs.indices) {
                        if (adapter.songs[i].id == adapter.playingSongId) {
                            adapter.playingPosition = -1
                            adapter.notifyItemChanged(i)
                            break
                        }
                    }
                    for (i in adapter.songs.indices) {
                        if (adapter.songs[i].id == song!!.id) {
                            adapter.playingPosition = i
                            adapter.playingSongId = song.id
                            adapter.notifyItemChanged(adapter.playingPosition)
                            break
                        }
                    }
                }
                1 -> {
                    val isPlaying = value as Boolean
                    // Pausing clears the row found through playingSongId; resuming looks up the
                    // service's current song instead and highlights its row without changing
                    // playingSongId.
                    if (!isPlaying) {
                        for (i in adapter.songs.indices) {
                            if (adapter.songs[i].id == adapter.playingSongId) {
                                adapter.playingPosition = -1
                                adapter.notifyItemChanged(i)
                                break
                            }
                        }
                    } else {
                        val song = MusicService.instance!!.currentSong.value
                        if (song != null) {
                            for (i in adapter.songs.indices) {
                                if (adapter.songs[i].id == song.id) {
                                    adapter.playingPosition = i
                                    adapter.notifyItemChanged(adapter.playingPosition)
                                    break
                                }
                            }
                        }
                    }
                }
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Holds only the row's root view, so every bind looks up the child views again with
     * findViewById.
     */
    private class SongViewHolder(val binder: View) : RecyclerView.ViewHolder(binder)

}
