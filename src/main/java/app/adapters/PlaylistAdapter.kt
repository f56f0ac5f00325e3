/*
 * Shows a play queue in a RecyclerView whose rows can be dragged by a handle to reorder, tapped to
 * play the queue from that row, or deleted. At construction the adapter subscribes to the music
 * service's current-song and playing-state LiveData through EnqueueObserver, which moves the
 * highlight by updating playingIndex and redrawing the old and new rows. onBindViewHolder reads
 * playingIndex to choose accent or plain colours and to show the bar image. Deletes and moves
 * change songs first and then repeat the change on the service's playlistSource, matching entries
 * by Int tag on removal and by position on move. The context must be a LifecycleOwner, and
 * MusicService.instance must be set before construction.
 */
package app.adapters

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.library.model.Song
import app.ads.ui.AppResources
import best.audio.music.player.R
import com.bumptech.glide.Glide
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder
import com.lanradex.promusicplayer.service.MusicService

class PlaylistAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), DraggableItemAdapter<PlaylistAdapter.EnqueueViewHolder> {
    /**
     * The list shown by the adapter; deletes and drags change this same list in place, and it is
     * the object handed to playList when a row's play button is tapped.
     */
    var songs: MutableList<Song> = mutableListOf()
    /**
     * Holds the highlighted position.
     */
    private var playingIndex = -1
    /**
     * Id of the song last highlighted by a song change, or -1 before any; pausing keeps it, so the
     * next change can still find and redraw the old row.
     */
    private var playingSongId = -1

    init {
        // Stable ids come from getItemId, so each row is identified by its song id while rows move
        // during a drag.
        setHasStableIds(true)

        // The context is cast to LifecycleOwner, so both subscriptions end when the host is
        // destroyed; each observer gets this adapter as its holder and a kind that picks its
        // branch.
        MusicService.instance!!.currentSong
            .observe(context as LifecycleOwner, EnqueueObserver(0, this))
        MusicService.instance!!.isPlaying.observe(context, EnqueueObserver(1, this))
    }

    // kind 0 observes the current song, kind 1 observes the playing state
    internal class EnqueueObserver<T>(private val kind: Int, private val holder: Any) :
        Observer<T> {
        /**
         * Kind 0 clears the old highlight and then sets the new one. Example: playingSongId 7 sits
         * at row 2 and song 9 at row 5, so row 2 is redrawn with playingIndex -1, then
         * playingIndex becomes 5 and row 5 is redrawn.
         */
        override fun onChanged(value: T) {
            when (kind) {
                0 -> {
                    val song = value as Song
                    val adapter =
                        holder as PlaylistAdapter
                    // The old row is cleared first, so it loses its highlight even when the new
                    // song is not in this list.
                    for (i in adapter.songs.indices) {
                        if (adapter.songs[i].id == adapter.playingSongId) {
                            adapter.playingIndex = -1
                            adapter.notifyItemChanged(i)
                            break
                        }
                    }
                    // If the new song is absent, playingIndex stays -1 and playingSongId keeps the
                    // previous id.
                    for (i in adapter.songs.indices) {
                        if (adapter.songs[i].id == song.id) {
                            adapter.playingIndex = i
                            adapter.playingSongId = song.id
                            adapter.notifyItemChanged(i)
                            break
                        }
                    }
                }
                1 -> {
                    // On pause only the highlight goes; playingSongId is kept so a later change
                    // can still locate the old row.
                    if (!(value as Boolean)) {
                        val adapter =
                            holder as PlaylistAdapter
                        for (i in adapter.songs.indices) {
                            if (adapter.songs[i].id == adapter.playingSongId) {
                                adapter.playingIndex = -1
                                adapter.notifyItemChanged(i)
                                break
                            }
                        }
                    } else {
                        // On resume the position is found again from the current song's id.
                        // playingSongId is left as it was.
                        val currentSong = MusicService.instance!!.currentSong
                            .value
                        // With no current song yet, resuming changes nothing.
                        if (currentSong != null) {
                            val adapter =
                                holder as PlaylistAdapter
                            for (i in adapter.songs.indices) {
                                if (adapter.songs[i].id == currentSong.id) {
                                    adapter.playingIndex = i
                                    adapter.notifyItemChanged(i)
                                    break
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The row is inflated against the parent for its layout params but not attached, since
     * RecyclerView attaches rows itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = LayoutInflater.from(context).inflate(
            R.layout.item_enqueue_songs,
            parent,
            false
        )
        return EnqueueViewHolder(binding)
    }

    /**
     * Views are looked up with findViewById on every bind, because the holder keeps only the root.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as EnqueueViewHolder
        viewHolder.root.findViewById<TextView>(R.id.text_song_name)
            .apply {
                text = songs[position].title
            }
        viewHolder.root.findViewById<TextView>(R.id.tvArtist).text = songs[position].artistName
        viewHolder.root.findViewById<TextView>(R.id.tvDuration).text = songs[position].formatDuration()

        // Both branches set visibility and all three colours, because a recycled view may still
        // carry another row's highlight.
        if (position == playingIndex) {
            viewHolder.root.findViewById<ImageView>(R.id.music_bar).apply {
                visibility = View.VISIBLE
            }
            Glide.with(context)
                .load(R.drawable.music_bar)
                .into(viewHolder.root.findViewById<ImageView>(R.id.music_bar))
            viewHolder.root.findViewById<TextView>(R.id.text_song_name).setTextColor(
                ContextCompat.getColor(context, AppResources.accentColor))
            viewHolder.root.findViewById<TextView>(R.id.tvArtist).setTextColor(
                ContextCompat.getColor(context, AppResources.accentColor))
            viewHolder.root.findViewById<TextView>(R.id.tvDuration).setTextColor(
                ContextCompat.getColor(context, AppResources.accentColor))
        } else {
            viewHolder.root.findViewById<ImageView>(R.id.music_bar).apply {
                visibility = View.GONE
            }
            viewHolder.root.findViewById<TextView>(R.id.text_song_name)
                .setTextColor(ContextCompat.getColor(context, R.color.white))
            viewHolder.root.findViewById<TextView>(R.id.tvArtist)
                .setTextColor(ContextCompat.getColor(context, R.color.white_65))
            viewHolder.root.findViewById<TextView>(R.id.tvDuration)
                .setTextColor(ContextCompat.getColor(context, R.color.white_65))
        }

        // Clipping to the outline makes the art follow the view's outline shape, such as a rounded
        // background.
        viewHolder.root.findViewById<ImageView>(R.id.img_enqueue_songs).apply {
            clipToOutline = true
        }
        val albumArtUri = ContentUris.withAppendedId(
            Uri.parse("content://media/external/audio/albumart"),
            songs[position].albumId.toLong()
        )
        // Decoded as a bitmap at 320 by 320 and centre-cropped; the placeholder shows while
        // loading and stays if the load fails.
        Glide.with(context)
            .asBitmap()
            .load(albumArtUri)
            .placeholder(R.drawable.m3)
            .override(320, 320)
            .centerCrop()
            .into(viewHolder.root.findViewById<ImageView>(R.id.img_enqueue_songs))

        // Each bind makes new listeners that hold the row position at bind time; after a removal,
        // the range rebind below gives rows further down their new positions.
        viewHolder.root.findViewById<ImageView>(R.id.play_enqueue_song)
            .setOnClickListener(
                EnqueueClickListener(
                    0,
                    position,
                    this
                )
            )
        viewHolder.root.findViewById<ImageButton>(R.id.del_song)
            .setOnClickListener(
                EnqueueClickListener(
                    1,
                    position,
                    this
                )
            )
    }

    override fun getItemCount(): Int {
        return songs.size
    }

    override fun getItemId(position: Int): Long {
        return songs[position].id.toLong()
    }

    // kind 0 plays the queue from the clicked song, kind 1 removes the song from the queue
    internal class EnqueueClickListener(
        private val kind: Int,
        private val position: Int,
        private val adapter: Any
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            when (kind) {
                // Plays the whole current list from this listener's position; if the service is
                // not running, the tap does nothing.
                0 -> if (MusicService.instance != null) {
                    MusicService.instance!!.playList(
                        (adapter as PlaylistAdapter).songs,
                        position, 5
                    )
                }
                // Removal runs in two stages: the adapter list and highlight first, then the
                // matching entry in the service's playlist source.
                1 -> {
                    var removedSong: Song? = null
                    try {
                        val playlistAdapter = adapter as PlaylistAdapter
                        // Example for the rule below: with playingIndex 4, removing row 2 makes it
                        // 3; removing row 4 clears it to -1.
                        removedSong = playlistAdapter.songs.removeAt(position)
                        // The highlight follows the playing song up a row, or goes with it.
                        if (position < playlistAdapter.playingIndex) playlistAdapter.playingIndex--
                        else if (position == playlistAdapter.playingIndex) playlistAdapter.playingIndex = -1
                        playlistAdapter.notifyItemRemoved(position)
                        // Rows from the removed position down are rebound, so their click
                        // listeners are replaced with ones holding the shifted positions.
                        playlistAdapter.notifyItemRangeChanged(
                            position,
                            playlistAdapter.itemCount,
                            null
                        )
                    } catch (e: Exception) {
                        // If the list removal throws, for example on a position no longer in
                        // range, a toast is shown and removedSong stays null.
                        Toast.makeText(
                            (adapter as PlaylistAdapter).context, "Something went wrong !",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    // Without a removed song the player's source is left as it is.
                    if (removedSong == null) {
                        return
                    }
                    try {
                        if (MusicService.instance != null && MusicService.instance!!.playlistSource != null) {
                            val mediaSource = MusicService.instance!!.playlistSource
                            val size = mediaSource!!.getSize()
                            // Scans the source entries for the first one whose tag is an Int equal
                            // to the removed song's id, and removes only that entry.
                            for (i in 0 until size) {
                                val id = removedSong.id
                                val source = mediaSource.getMediaSource(i)
                                val tag = source.tag
                                if (tag is Int && id == tag) {
                                    mediaSource.removeMediaSource(i)
                                    break
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Any failure while changing the source ends in a short toast; the adapter
                        // list keeps the removal.
                        Toast.makeText((adapter as PlaylistAdapter).context, "error !", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

    }

    /**
     * Builds on the library's draggable holder so drag state can be kept per row; root is exposed
     * for the lookups in onBindViewHolder.
     */
    class EnqueueViewHolder(val root: View) :
        AbstractDraggableItemViewHolder(root)

    // Dragging may only start from the drag handle
    override fun onCheckCanStartDrag(holder: EnqueueViewHolder, position: Int, x: Int, y: Int): Boolean {
        /**
         * The touch point is tested against the handle's left, top, width and height. Example: a
         * handle at left 900 with width 120 accepts x from 900 through 1019.
         */
        val iRoot = holder.root
        val handle = iRoot.findViewById<ImageButton>(R.id.drag_handle)
        val handleWidth = handle.width
        val handleHeight = handle.height
        val handleLeft = handle.left
        val handleTop = handle.top

        return (x >= handleLeft && x < handleLeft + handleWidth && y >= handleTop && y < handleTop + handleHeight)
    }

    override fun onItemDragStarted(position: Int) {
        // Rebinds every row when a drag starts.
        notifyDataSetChanged()
    }

    override fun onItemDragFinished(fromPosition: Int, toPosition: Int, result: Boolean) {
        // While playing, setting currentSong to its own value notifies observers again, so kind 0
        // finds the song's new row; this needs a non-null player.
        if (MusicService.instance!!.player!!.isPlaying) {
            // Re-emit the current song so the playing item is highlighted again
            val currentSong = MusicService.instance!!.currentSong
            currentSong.value = currentSong.value
        }
    }

    /**
     * The list changes first. Example: with five songs, moving 1 to 3 removes the song at 1 and
     * reinserts it at 3, so the songs at 2 and 3 move up one. playingIndex is not adjusted here;
     * onItemDragFinished refreshes it while playing.
     */
    override fun onMoveItem(fromPosition: Int, toPosition: Int) {
        val movedSong = songs.removeAt(fromPosition)
        songs.add(toPosition, movedSong)
        val numItem = songs.size
        // The source is moved only when its size equals the list's, so its positions line up with
        // the adapter's rows.
        if (MusicService.instance != null &&
            MusicService.instance!!.playlistSource != null &&
            numItem == MusicService.instance!!.playlistSource!!.getSize()
        ) {
            try {
                if (MusicService.instance != null && MusicService.instance!!.playlistSource != null) MusicService.instance!!.playlistSource!!.moveMediaSource(
                    fromPosition,
                    toPosition
                )
            } catch (e: Exception) {
                Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Returning null puts no range limit on dragging, so any row can be dragged anywhere in the
     * list.
     */
    override fun onGetItemDraggableRange(holder: EnqueueViewHolder, position: Int): ItemDraggableRange? {
        return null
    }

    /**
     * Every drop position is accepted.
     */
    override fun onCheckCanDrop(draggingPosition: Int, dropPosition: Int): Boolean {
        return true
    }
}
