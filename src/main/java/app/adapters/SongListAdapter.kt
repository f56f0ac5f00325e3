/*
 * Displays a song list in a RecyclerView where tapping a row plays the list from that row and an
 * options icon opens a popup menu handled by MainActivity. In init the adapter subscribes to the
 * music service's current-song and playing-state LiveData through SongObserver, which keeps
 * selectedIndex and playingSongId in step and redraws the rows that change. onBindViewHolder
 * highlights a row only when it is selectedIndex and the service's player reports playing. The
 * context is cast to LifecycleOwner in init and to MainActivity when a menu item is chosen, and
 * the mainViewModel parameter is not stored.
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
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.ads.ui.AppResources
import app.library.model.Song
import app.sort.MusicViewModel
import best.audio.music.player.R
import com.bumptech.glide.Glide
import com.lanradex.promusicplayer.service.MusicService
import com.lanradex.promusicplayer.ui.activitys.MainActivity

class SongListAdapter(
    private val context: Context,
    mainViewModel: MusicViewModel
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rows are bound from this list by index; the same list is passed to playList when a row is
     * tapped.
     */
    var songs: MutableList<Song> = mutableListOf()
    /**
     * Id of the song last highlighted by a song change, -1 before any, used to find the old row
     * again.
     */
    private var playingSongId: Int = -1
    /**
     * Row of the highlighted song, or -1 when none is highlighted; it is public, so code outside
     * the adapter can read or set it.
     */
    var selectedIndex: Int = -1



    init {
        // Both subscriptions end with the host's lifecycle, since the context is used as the
        // LifecycleOwner.
        MusicService.instance!!.currentSong.observe(context as LifecycleOwner, SongObserver(0,this))
        MusicService.instance!!.isPlaying.observe(context, SongObserver(1,this))
    }

    // kind 0 observes the current song, kind 1 observes the playing state
    internal class SongObserver<T>(private val kind: Int, private val holder: Any) : Observer<T> {
        override fun onChanged(value: T) {
            when (kind) {
                0 -> {
                    val song = value as Song
                    val adapter = holder as SongListAdapter
                    // Before any song has been highlighted, the whole list is redrawn with nothing
                    // selected, so no row keeps a stale highlight.
                    if (adapter.playingSongId == -1) {
                        adapter.selectedIndex = -1
                        adapter.notifyDataSetChanged()
                    }
                    // Clears the previously playing row, if it is still in the list. Example:
                    // playingSongId 4 at row 0 and new song 8 at row 6 redraws row 0 plain, then
                    // sets selectedIndex 6 and redraws row 6.
                    for (i in 0 until adapter.songs.size) {
                        if (adapter.songs[i].id == adapter.playingSongId) {
                            adapter.selectedIndex = -1
                            adapter.notifyItemChanged(i)
                            break
                        }
                    }
                    // If the new song is not in this list, selectedIndex stays -1 and playingSongId
                    // keeps the previous id.
                    for (i in 0 until adapter.songs.size) {
                        if (adapter.songs[i].id == song.id) {
                            adapter.selectedIndex = i
                            adapter.playingSongId = song.id
                            adapter.notifyItemChanged(i)
                            break
                        }
                    }
                }
                1 -> {
                    // On pause only the highlight is cleared. playingSongId is kept so the next
                    // song change can still find and redraw the old row.
                    if (!(value as Boolean)) {
                        val adapter = holder as SongListAdapter
                        for (i in 0 until adapter.songs.size) {
                            if (adapter.songs[i].id == adapter.playingSongId) {
                                adapter.selectedIndex = -1
                                adapter.notifyItemChanged(i)
                                break
                            }
                        }
                    } else {
                        // On resume the position is looked up again from the current song's id.
                        // playingSongId is not touched here.
                        val currentSong = MusicService.instance!!.currentSong.value
                        // With no current song, resuming leaves the list as it is.
                        if (currentSong != null) {
                            val adapter = holder as SongListAdapter
                            for (i in 0 until adapter.songs.size) {
                                if (adapter.songs[i].id == currentSong.id) {
                                    adapter.selectedIndex = i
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
     * The row is inflated with the parent's layout params but left unattached, because
     * RecyclerView attaches rows itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = LayoutInflater.from(context).inflate(
            R.layout.item_song,
            parent,
            false
        )
        return SongViewHolder(binding)
    }

    override public fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as SongViewHolder
        viewHolder.root.findViewById<TextView>(R.id.text_song_name).apply {
            text = songs[position].title
        }
        viewHolder.root.findViewById<TextView>(R.id.tv_artist_name).apply {
            text = songs[position].artistName
        }
        viewHolder.root.findViewById<TextView>(R.id.tv_song_time).apply {
            text = songs[position].formatDuration()
        }

        // The highlight needs both the selected position and a playing player; any other row is
        // reset, since the view may be a recycled highlighted one.
        val player = MusicService.instance?.player
        if (position == selectedIndex && player != null && player.isPlaying) {
            viewHolder.root.findViewById<ImageView>(R.id.music_bar).apply {
                visibility = View.VISIBLE
                // The bar drawable is loaded through Glide into the same ImageView that was just
                // made visible.
                Glide.with(context)
                    .load(R.drawable.music_bar)
                    .into(viewHolder.root.findViewById<ImageView>(R.id.music_bar))
            }
            viewHolder.root.findViewById<TextView>(R.id.text_song_name)
                .setTextColor(ContextCompat.getColor(context, AppResources.accentColor))
            viewHolder.root.findViewById<TextView>(R.id.tv_artist_name)
                .setTextColor(ContextCompat.getColor(context, AppResources.accentColor))
            viewHolder.root.findViewById<TextView>(R.id.tv_song_time)
                .setTextColor(ContextCompat.getColor(context, AppResources.accentColor))
        } else {
            viewHolder.root.findViewById<ImageView>(R.id.music_bar).apply {
                visibility = View.GONE
            }
            // The plain colours are white for the title and white_65 for the artist and time.
            viewHolder.root.findViewById<TextView>(R.id.text_song_name)
                .setTextColor(ContextCompat.getColor(context, R.color.white))
            viewHolder.root.findViewById<TextView>(R.id.tv_artist_name)
                .setTextColor(ContextCompat.getColor(context, R.color.white_65))
            viewHolder.root.findViewById<TextView>(R.id.tv_song_time)
                .setTextColor(ContextCompat.getColor(context, R.color.white_65))
        }

        // Clipping to the outline makes the art follow the view's outline shape.
        viewHolder.root.findViewById<ImageView>(R.id.image_song).apply {
            clipToOutline = true
        }
        val albumArtUri = ContentUris.withAppendedId(
            Uri.parse("content://media/external/audio/albumart"),
            songs[position].albumId.toLong()
        )
        // Loaded as a 320 by 320 centre-cropped bitmap, with AppResources.iconDrawable shown while
        // loading and if no art is found.
        Glide.with(context)
            .asBitmap()
            .load(albumArtUri)
            .placeholder(AppResources.iconDrawable)
            .override(320, 320)
            .centerCrop()
            .into(viewHolder.root.findViewById<ImageView>(R.id.image_song))

        // The options listener holds this adapter, the holder and the position at bind time, and
        // uses them when the menu is built and an item is chosen.
        viewHolder.root.findViewById<ImageView>(R.id.img_options)
            .setOnClickListener(
                OptionsClickListener(
                    this,
                    viewHolder,
                    position
                )
            )
        // Tapping the row plays the whole current list from this position and assumes the service
        // instance exists.
        viewHolder.root.setOnClickListener {
            MusicService.instance!!.playList(songs, position, 1)
        }
    }

    override fun getItemCount(): Int {
        return songs.size
    }

    /**
     * Builds a new popup anchored on the row's options icon on each tap, so no menu state is kept
     * between taps.
     */
    internal class OptionsClickListener(
        private val adapter: SongListAdapter,
        private val holder: SongViewHolder,
        private val position: Int
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            val popupMenu = PopupMenu(
                adapter.context,
                holder.root.findViewById<ImageView>(R.id.img_options)
            )
            popupMenu.inflate(R.menu.menu_song_options)
            popupMenu.setOnMenuItemClickListener(
                MenuItemClickListener(
                    this
                )
            )
            // Force the popup menu to show its item icons
            try {
                // Reads the popup's private mPopup field and calls setForceShowIcon(true) on it;
                // if either is missing, the exception is ignored and the menu shows without icons.
                val popup = PopupMenu::class.java.getDeclaredField("mPopup")
                popup.isAccessible = true
                val menu = popup.get(popupMenu)
                menu.javaClass
                    .getDeclaredMethod("setForceShowIcon", Boolean::class.javaPrimitiveType)
                    .invoke(menu, true)
            } catch (e: Exception) {
            }
            popupMenu.show()
        }

        /**
         * Hands the chosen item to MainActivity.onSongOptionSelected with the song at the captured
         * position, that position and the adapter; a context that is not a MainActivity makes the
         * cast throw. Returning true marks the click as handled.
         */
        internal class MenuItemClickListener(private val listener: OptionsClickListener) :
            PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                (listener.adapter.context as MainActivity).onSongOptionSelected(
                    item, listener.adapter.songs.get(listener.position), listener.position,
                    listener.adapter
                )
                return true
            }
        }

    }

    /**
     * Keeps only the row's root view; children are found by id on each bind.
     */
    internal class SongViewHolder(val root: View) :
        RecyclerView.ViewHolder(root)
}
