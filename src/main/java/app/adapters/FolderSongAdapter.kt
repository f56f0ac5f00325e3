/*
 * Adapter for a list of Song rows that shows each song's title, artist, duration and album art,
 * and marks the song the player service reports as current. Two LiveData observers from
 * MusicService write to one shared pair of fields, currentIndex and playingId. After each change
 * they call notifyItemChanged, so only the old and new rows rebind, and onBindViewHolder reads
 * currentIndex to pick each row's styling. Tapping a row hands the whole list and the tapped
 * position to the service's playList. The options button opens a popup whose choice goes to
 * MainActivity.onSongOptionSelected with the song, its position and this adapter.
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
import app.library.model.Song
import app.resources.ViewIds
import app.ads.ui.AppResources
import app.sort.MusicViewModel
import best.audio.music.player.R
import com.bumptech.glide.Glide
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lanradex.promusicplayer.service.MusicService
import com.lanradex.promusicplayer.ui.activitys.MainActivity

/**
 * Lists songs and highlights the one the player service reports as current and playing. Tapping a
 * row plays the whole list starting at that row.
 */
class FolderSongAdapter(
    private val context: Context,
    var songs: MutableList<Song>,
    val fab: FloatingActionButton,
    mainViewModel: MusicViewModel
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * -1 means no row is highlighted. playingId holds the id of the song last matched in this
     * list, with -1 for none.
     */
    var currentIndex = -1
    var playingId = -1

    /**
     * MusicService.instance must be non-null and the context must be a LifecycleOwner when this is
     * built. The observers stop when that owner is destroyed.
     */
    init {
        // If the LiveData already holds a value, it is delivered once the owner is active, so an
        // adapter built during playback marks its row without waiting for the next song change.
        MusicService.instance!!.currentSong.observe(context as LifecycleOwner, SongObserver(0, this))
        MusicService.instance!!.isPlaying.observe(context as LifecycleOwner, SongObserver(1, this))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because the RecyclerView adds the row view itself; the parent is
        // passed only so the layout params of item_song apply.
        val view = LayoutInflater.from(context).inflate(R.layout.item_song, parent, false)
        return SongViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as SongViewHolder
        // Views are looked up by id on every bind, because the holder keeps only the root view.
        viewHolder.binder.findViewById<TextView>(ViewIds.text_song_name).text = songs[position].title
        viewHolder.binder.findViewById<TextView>(ViewIds.tv_artist_name).text = songs[position].artistName
        viewHolder.binder.findViewById<TextView>(ViewIds.tv_song_time).text = songs[position].formatDuration()
        // Only the row at currentIndex gets the animated bar and accent colours. Every other row
        // is reset, because recycled views keep the previous styling.
        if (position == currentIndex) {
            viewHolder.binder.findViewById<ImageView>(ViewIds.music_bar).visibility = View.VISIBLE
            Glide.with(context).load(R.drawable.music_bar).into(viewHolder.binder.findViewById(ViewIds.music_bar))
            viewHolder.binder.findViewById<TextView>(ViewIds.text_song_name).setTextColor(ContextCompat.getColor(context, AppResources.accentColor))
            viewHolder.binder.findViewById<TextView>(ViewIds.tv_artist_name).setTextColor(ContextCompat.getColor(context, AppResources.accentColor))
            viewHolder.binder.findViewById<TextView>(ViewIds.tv_song_time).setTextColor(ContextCompat.getColor(context, AppResources.accentColor))
        } else {
            viewHolder.binder.findViewById<ImageView>(ViewIds.music_bar).visibility = View.GONE
            viewHolder.binder.findViewById<TextView>(ViewIds.text_song_name).setTextColor(ContextCompat.getColor(context, R.color.white))
            viewHolder.binder.findViewById<TextView>(ViewIds.tv_artist_name).setTextColor(ContextCompat.getColor(context, R.color.white_65))
            viewHolder.binder.findViewById<TextView>(ViewIds.tv_song_time).setTextColor(ContextCompat.getColor(context, R.color.white_65))
        }
        // Clips the art to the view's outline, so a shaped background also shapes the image.
        viewHolder.binder.findViewById<ImageView>(ViewIds.image_song).clipToOutline = true
        // The album id becomes the last path segment of the media store album art URI, so songs of
        // one album make the same image request.
        val albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), songs[position].albumId.toLong())
        // Decodes at 320x320 and shows the placeholder while loading or when no art exists.
        Glide.with(context).asBitmap().load(albumArtUri).placeholder(AppResources.iconDrawable).override(320, 320).centerCrop().into(viewHolder.binder.findViewById(ViewIds.image_song))
        // A new listener is made on each bind and holds this holder and the position being bound.
        viewHolder.binder.findViewById<ImageView>(ViewIds.img_options).setOnClickListener(SongMenuListener(this, viewHolder, position))
        // The position is read at bind time, so it relies on rows being rebound when the list
        // changes.
        viewHolder.binder.setOnClickListener { MusicService.instance!!.playList(songs, position, songs[position].folderPath) }
    }

    /**
     * songs is a public mutable var, and nothing here sends a notify call when it is replaced or
     * edited, so whoever changes it must send one.
     */
    override fun getItemCount() = songs.size

    inner class SongViewHolder(val binder: View) : RecyclerView.ViewHolder(binder)

    /**
     * kind 0 observes currentSong and kind 1 observes isPlaying. Any other kind throws.
     */
    class SongObserver<T>(private val kind: Int, private val adapter: FolderSongAdapter) : Observer<T> {
        /**
         * value is cast according to kind, so kind 0 must observe a Song source and kind 1 a
         * Boolean source, or the cast throws.
         */
        override fun onChanged(value: T) {
            when (kind) {
                0 -> {
                    val song = value as Song
                    // First the row of the previous song is un-highlighted, then the new one is
                    // marked. If the new song is not in this list, currentIndex stays -1 and
                    // playingId keeps the old id.
                    for (index in adapter.songs.indices) {
                        // Rows are matched by id rather than by object, so a row matches even when
                        // the service holds a different Song instance.
                        if (adapter.songs[index].id == adapter.playingId) {
                            adapter.currentIndex = -1
                            adapter.notifyItemChanged(index)
                            break
                        }
                    }
                    // Example: playingId 7 sits at index 3 and the new song id 9 at index 5. The
                    // first loop rebinds row 3 without highlight, and this loop sets currentIndex
                    // 5 and playingId 9 and rebinds row 5. When the same song repeats, both loops
                    // hit the same row and it ends highlighted.
                    for (index in adapter.songs.indices) {
                        if (adapter.songs[index].id == song.id) {
                            adapter.currentIndex = index
                            adapter.playingId = song.id
                            adapter.notifyItemChanged(index)
                            break
                        }
                    }
                }
                1 -> {
                    // Pausing clears the highlight but keeps playingId, so a later resume can
                    // re-highlight the same row.
                    if (!(value as Boolean)) {
                        // currentIndex becomes -1 only when the playingId song is in this list;
                        // otherwise it keeps its value.
                        for (index in adapter.songs.indices) {
                            if (adapter.songs[index].id == adapter.playingId) {
                                adapter.currentIndex = -1
                                adapter.notifyItemChanged(index)
                                break
                            }
                        }
                    } else {
                        // On resume the row is found from the service's current song rather than
                        // playingId. If there is no current song, nothing is highlighted.
                        val currentSong = MusicService.instance!!.currentSong.value
                        if (currentSong != null) {
                            for (index in adapter.songs.indices) {
                                if (adapter.songs[index].id == currentSong.id) {
                                    // playingId is left unchanged here, so it can differ from the
                                    // highlighted song until the next currentSong change.
                                    adapter.currentIndex = index
                                    adapter.notifyItemChanged(index)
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
     * The position is captured at bind time and used later when a menu item is chosen.
     */
    class SongMenuListener(val adapter: FolderSongAdapter, val holder: SongViewHolder, val position: Int) :
        View.OnClickListener {
        override fun onClick(view: View) {
            // The popup is anchored to the options icon of the bound row.
            val popupMenu = PopupMenu(adapter.context, holder.binder.findViewById<ImageView>(ViewIds.img_options))
            popupMenu.inflate(R.menu.menu_song_options)
            popupMenu.setOnMenuItemClickListener(SongMenuItemListener(this))
            // Force the popup to show the menu item icons
            try {
                // Reads PopupMenu's private mPopup field by reflection and calls
                // setForceShowIcon(true) on it. Any exception is swallowed, so the menu still
                // opens, only without icons.
                val declaredField = PopupMenu::class.java.getDeclaredField("mPopup")
                declaredField.isAccessible = true
                val fieldToSet = declaredField.get(popupMenu)
                fieldToSet.javaClass.getDeclaredMethod("setForceShowIcon", java.lang.Boolean.TYPE)
                    .invoke(fieldToSet, true)
            } catch (e: Exception) {}
            popupMenu.show()
        }

        /**
         * Holds the SongMenuListener only to reach its adapter and captured position.
         */
        class SongMenuItemListener(private val listener: SongMenuListener) :
            PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                // The context must be MainActivity. The song is looked up by the captured position
                // when the menu item is clicked, not when the menu was opened.
                val activity = listener.adapter.context as MainActivity
                val song = listener.adapter.songs[listener.position]
                activity.onSongOptionSelected(item, song, listener.position, listener.adapter)
                // Returning true marks every item click as handled, whichever item it was.
                return true
            }
        }
    }
}
