/*
 * Shows a fixed songList as checkable rows from item_add_song_to_playlist and tracks which songs
 * are ticked. Each checkbox click updates two parallel lists, one of adapter positions and one of
 * song ids. Binding reads the positions to restore check state on recycled rows, while
 * selectedSongIds is the list exposed to the owner.
 */
package app.adapters

import android.content.ContentUris
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.net.toUri
import androidx.recyclerview.widget.RecyclerView
import app.resources.ViewIds
import app.library.model.Song
import app.ads.ui.AppResources
import best.audio.music.player.R
import com.bumptech.glide.Glide

class SelectableSongAdapter(
    private val context: Context,
    private val songList: List<Song>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This holds ids in tick order; unticking removes the id by value.
     */
    val selectedSongIds = mutableListOf<Int>()
    /**
     * This is used only to redraw checkboxes, because a recycled view would otherwise keep the
     * previous row's check state.
     */
    private val selectedPositions = mutableListOf<Int>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_add_song_to_playlist, parent, false)
        return SongViewHolder(view)
    }

    /**
     * The class is inner so the listener can reach both lists. The listener is set once per holder
     * and reads adapterPosition at click time, so it follows whichever row the holder is currently
     * bound to.
     */
    inner class SongViewHolder(val binder: View) : RecyclerView.ViewHolder(binder) {
        init {
            itemView.findViewById<CheckBox>(ViewIds.checkbox_song).setOnClickListener { view ->
                if ((view as CheckBox).isChecked) {
                    selectedPositions.add(adapterPosition)
                    selectedSongIds.add(songList[adapterPosition].id)
                } else {
                    // On a MutableList<Int>, remove(Int) removes by value, not by index. For
                    // example, unticking row 3 removes the value 3 wherever it sits in the list.
                    selectedPositions.remove(adapterPosition)
                    selectedSongIds.remove(songList[adapterPosition].id)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as SongViewHolder
        val checkBox = viewHolder.itemView.findViewById<CheckBox>(ViewIds.checkbox_song)
        // The check state is reset on every bind, because the same CheckBox view is reused for
        // different rows.
        checkBox.isChecked = selectedPositions.contains(position)

        val textSongName = viewHolder.itemView.findViewById<TextView>(ViewIds.text_song_name)
        textSongName.text = songList[position].title

        val textArtistName = viewHolder.itemView.findViewById<TextView>(ViewIds.tv_artist_name)
        textArtistName.text = songList[position].artistName

        val textSongTime = viewHolder.itemView.findViewById<TextView>(ViewIds.tv_song_time)
        textSongTime.text = songList[position].formatDuration()

        val imageSong = viewHolder.itemView.findViewById<ImageView>(ViewIds.image_song_atp)
        imageSong.clipToOutline = true

        val sArtworkUri = "content://media/external/audio/albumart".toUri()
        val albumArtUri = ContentUris.withAppendedId(sArtworkUri, songList[position].albumId.toLong()) // Use albumId to get album art
        // No size override is set here, so Glide sizes the image to the target view; iconDrawable
        // shows until the art loads.
        Glide.with(context)
            .asBitmap()
            .load(albumArtUri)
            .placeholder(AppResources.iconDrawable)
            .clone()
            .into(viewHolder.itemView.findViewById<ImageView>(ViewIds.image_song_atp)) // Load album art into ImageView

    }

    override fun getItemCount(): Int = songList.size
}
