/*
 * Shows a list of songs as RecyclerView rows and highlights the row of the song the music service
 * is playing. The init block registers two observers on the service's currentSong and isPlaying
 * LiveData, so the context must be a LifecycleOwner and MusicService.instance must be set before
 * the adapter is built. Each observer update changes playingIndex and rebinds only the affected
 * rows, and onBindViewHolder reads playingIndex to choose the accent or plain styling. Tapping a
 * row starts playback of the whole list from that position. Tapping the options icon opens a popup
 * menu whose choice goes to MainActivity.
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
import app.resources.ViewIds
import app.ads.ui.AppResources
import app.library.model.Song
import best.audio.music.player.R
import com.bumptech.glide.Glide
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lanradex.promusicplayer.service.MusicService
import com.lanradex.promusicplayer.ui.activitys.MainActivity
import com.lanradex.promusicplayer.ui.activitys.SearchDetailActivity

class SongAdapter(
    private val context: Context,
    var songs: MutableList<Song>, private val fab: FloatingActionButton
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Position in songs of the highlighted row, or -1 when no row is highlighted.
     */
    private var playingIndex = -1
    /**
     * Id of the song last highlighted by a currentSong update, used to find the row to clear when
     * playback changes or pauses.
     */
    private var playingSongId = -1

    class ViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView)

    /**
     * The position is captured when the row is bound and is used later to pick the song the menu
     * acts on.
     */
    class OptionsClickListener(
        private val adapter: SongAdapter,
        private val holder: ViewHolder,
        private val position: Int
    ) : View.OnClickListener {
        class MenuClickListener(private val options: OptionsClickListener) :
            PopupMenu.OnMenuItemClickListener {
            /**
             * Casts the context to MainActivity, so the menu only works when the adapter is hosted
             * there; returning true marks the click as handled.
             */
            override fun onMenuItemClick(item: MenuItem): Boolean {
                (options.adapter.context as MainActivity).onSongOptionSelected(
                    item, options.adapter.songs[options.position], options.position, options.adapter
                )
                return true
            }
        }

        override fun onClick(view: View) {
            val popupMenu = PopupMenu(adapter.context, holder.rootView.findViewById<View>(ViewIds.img_options))
            val menuInflater = popupMenu.menuInflater
            menuInflater.inflate(R.menu.menu_song_options, popupMenu.menu)
            popupMenu.setOnMenuItemClickListener(MenuClickListener(this))
            // Force the popup to show the menu item icons
            try {
                // Reads the popup's private mPopup field by reflection and calls
                // setForceShowIcon(true) on it; if the field or method is not found, the exception
                // is swallowed and the menu still shows.
                val declaredField = popupMenu.javaClass.getDeclaredField("mPopup")
                declaredField.isAccessible = true
                val obj = declaredField[popupMenu]
                val declaredMethod =
                    obj.javaClass.getDeclaredMethod("setForceShowIcon", Boolean::class.javaPrimitiveType)
                declaredMethod.invoke(obj, true)
            } catch (ignored: Exception) {
            }
            popupMenu.show()
        }
    }

    /**
     * Mode 0 expects a Song from currentSong, and mode 1 expects a Boolean from isPlaying.
     */
    private class SongChangeObserver<T> constructor(
        private val mode: Int,
        private val adapter: SongAdapter
    ) : Observer<T> {
        override fun onChanged(t: T) {
            when (mode) {
                // Clears the old highlight first, then marks the new song. For example, if song 7
                // was at index 2 and song 9 is at index 5, row 2 rebinds plain, then playingIndex
                // becomes 5 and row 5 rebinds highlighted. If the new song is not in the list,
                // playingIndex stays -1.
                0 -> {
                    val song = t as Song?

                    for (i in 0 until adapter.songs.size) {
                        if (adapter.songs[i].id == adapter.playingSongId) {
                            adapter.playingIndex = -1
                            adapter.notifyItemChanged(i)
                            break
                        }
                    }
                    for (i in 0 until adapter.songs.size) {
                        if (adapter.songs[i].id == song!!.id) {
                            adapter.playingIndex = i
                            adapter.playingSongId = song.id
                            adapter.notifyItemChanged(i)
                            return
                        }
                    }
                }
                // On pause it clears the highlight but keeps playingSongId. On resume it looks up
                // the service's current song again and highlights its row.
                1 -> if (!(t as Boolean)) {
                    for (i in 0 until adapter.songs.size) {
                        if (adapter.songs[i].id == adapter.playingSongId) {
                            adapter.playingIndex = -1
                            adapter.notifyItemChanged(i)
                            break
                        }
                    }
                } else {
                    val song1 = MusicService.instance!!.currentSong.value
                    if (song1 != null) {
                        for (i in 0 until adapter.songs.size) {
                            if (adapter.songs[i].id == song1.id) {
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

    init {
        // LiveData removes these observers when the owner is destroyed, so they live as long as
        // the hosting activity.
        MusicService.instance!!.currentSong.observe(
            context as LifecycleOwner, SongAdapter.SongChangeObserver(
                0, this
            )
        )
        MusicService.instance!!.isPlaying.observe(
            context, SongAdapter.SongChangeObserver(
                1, this
            )
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_song, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        val titleView = viewHolder.rootView.findViewById<TextView>(ViewIds.text_song_name)
        titleView.text = songs[position].title
        val artistView = viewHolder.rootView.findViewById<TextView>(ViewIds.tv_artist_name)
        artistView.text = songs[position].artistName
        val durationView = viewHolder.rootView.findViewById<TextView>(ViewIds.tv_song_time)
        durationView.text = songs[position].formatDuration()
        val musicBar = viewHolder.rootView.findViewById<ImageView>(ViewIds.music_bar)
        // Both branches set visibility and colors because row views are recycled and would
        // otherwise keep the styling of the song they showed before.
        if (position == playingIndex) {
            musicBar.visibility = View.VISIBLE
            Glide.with(context).load(Integer.valueOf(R.drawable.music_bar))
                .into(viewHolder.rootView.findViewById<View>(ViewIds.music_bar) as ImageView)
            titleView.setTextColor(ContextCompat.getColor(context, AppResources.accentColor))
            artistView.setTextColor(ContextCompat.getColor(context, AppResources.accentColor))
            durationView.setTextColor(ContextCompat.getColor(context, AppResources.accentColor))
        } else {
            musicBar.visibility = View.GONE
            titleView.setTextColor(ContextCompat.getColor(context, R.color.white))
            artistView.setTextColor(ContextCompat.getColor(context, R.color.white_65))
            durationView.setTextColor(ContextCompat.getColor(context, R.color.white_65))
        }
        val artImage = viewHolder.rootView.findViewById<ImageView>(ViewIds.image_song)
        artImage.clipToOutline = true
        // Appends the song's albumId to the media store album art path, so albumId 12 gives the
        // path ending in /albumart/12.
        val albumArtUri = ContentUris.withAppendedId(
            Uri.parse("content://media/external/audio/albumart"), songs[position].albumId.toLong()
        )
        // Load the album art as a bitmap into a single request
        val requestBuilder = Glide.with(context).asBitmap().load(albumArtUri)
        // Decodes the art at 320 by 320 with a centre crop and shows the app icon as a placeholder
        // while it loads.
        requestBuilder.placeholder(AppResources.iconDrawable).override(320, 320).centerCrop().into(artImage)
        // A new listener is attached on every bind, so it always refers to this row's current
        // position.
        viewHolder.rootView.findViewById<View>(ViewIds.img_options).setOnClickListener(
            OptionsClickListener(
                this, viewHolder, position
            )
        )
        viewHolder.rootView.setOnClickListener {
            // Hands the whole list, the tapped index and that song's artistId to the service,
            // which starts playback from that position.
            MusicService.instance!!.playList(songs, position, songs[position].artistId)
        }
        // In SearchDetailActivity the options icon is hidden, so the popup menu cannot be opened
        // there.
        if (context is SearchDetailActivity) viewHolder.rootView.findViewById<ImageView>(ViewIds.img_options).visibility = View.GONE
    }

    override fun getItemCount(): Int {
        return songs.size
    }
}
