/*
 * Lists songs in a RecyclerView with title, artist, duration and album-art thumbnails, and
 * highlights whichever row matches the song the music service is playing. Two observers on the
 * service's current-song and is-playing live data, registered at construction, keep playingIndex
 * and playingSongId up to date and refresh only the rows whose state changed. Binding reads those
 * fields to choose accent or plain colors. A row tap plays the list from that index, passing the
 * song's genres value along. The options icon opens a popup whose selection MainActivity handles.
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
import app.resources.ViewIds
import app.sort.MusicViewModel
import best.audio.music.player.R
import com.bumptech.glide.Glide
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lanradex.promusicplayer.service.MusicService
import com.lanradex.promusicplayer.ui.activitys.MainActivity
import java.lang.reflect.Field

/**
 * Construction casts the context to LifecycleOwner and force-unwraps MusicService.instance, so
 * both must hold at that point. The songs property is a var, and every index held in this class
 * refers to its current order.
 */
class GenreListAdapter(
    val context: Context,
    var songs: MutableList<Song>,
    val fab: FloatingActionButton,
    mainViewModel: MusicViewModel
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Row currently drawn as playing. The value -1 means none.
     */
    var playingIndex:Int = -1
    /**
     * Id of the current song as last matched in this list. It survives a pause so the row can be
     * found again.
     */
    var playingSongId:Int=-1

    /**
     * Both observers stop with the context's lifecycle and get the latest value when they become
     * active, so the row of a song already playing is highlighted right away.
     */
    init {
        MusicService.instance!!.currentSong.observe(context as LifecycleOwner, SongListObserver(0, this))
        MusicService.instance!!.isPlaying.observe(context as LifecycleOwner, SongListObserver(1, this))
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SongViewHolder(LayoutInflater.from(context).inflate(R.layout.item_song, parent, false))
    }

    override fun getItemCount(): Int {
        return songs.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, itemPosition: Int) {
        val holder = viewHolder as SongViewHolder
        val position =itemPosition

        val song = songs[position]

        holder.rootView.findViewById<TextView>(ViewIds.text_song_name).setText(song?.title)
        holder.rootView.findViewById<TextView>(ViewIds.tv_artist_name).setText(song?.artistName)
        holder.rootView.findViewById<TextView>(ViewIds.tv_song_time).setText(song.formatDuration())

        // Both branches assign every style, because a recycled holder may still carry the previous
        // row's highlight.
        if(itemPosition == playingIndex) {
            holder.rootView.findViewById<ImageView>(ViewIds.music_bar).visibility = View.VISIBLE
            Glide.with(context).load(R.drawable.music_bar).into(holder.rootView.findViewById<ImageView>(ViewIds.music_bar))

            holder.rootView.findViewById<TextView>(ViewIds.text_song_name).setTextColor(ContextCompat.getColor(context, AppResources.accentColor))
            holder.rootView.findViewById<TextView>(ViewIds.tv_artist_name).setTextColor(ContextCompat.getColor(context, AppResources.accentColor))
            holder.rootView.findViewById<TextView>(ViewIds.tv_song_time).setTextColor(ContextCompat.getColor(context, AppResources.accentColor))

        } else {
            holder.rootView.findViewById<ImageView>(ViewIds.music_bar).visibility = View.GONE
            holder.rootView.findViewById<TextView>(ViewIds.text_song_name).setTextColor(ContextCompat.getColor(context, R.color.white))
            holder.rootView.findViewById<TextView>(ViewIds.tv_artist_name).setTextColor(ContextCompat.getColor(context, R.color.white_65))
            holder.rootView.findViewById<TextView>(ViewIds.tv_song_time).setTextColor(ContextCompat.getColor(context, R.color.white_65))

        }

        holder.rootView.findViewById<ImageView>(ViewIds.image_song).setClipToOutline(true)
        val uri = ContentUris.withAppendedId(
            Uri.parse("content://media/external/audio/albumart"),
            song.albumId.toLong()
        )

        // Loads the art downscaled to 320 by 320 pixels, with the app icon shown until it arrives.
        Glide.with(context).asDrawable()
            .load(uri)
            .placeholder(AppResources.iconDrawable)
            .override(320,320)
            .clone()
            .into(holder.rootView.findViewById<ImageView>(ViewIds.image_song))




        // The position captured here is the one the popup later uses to pick the song.
        holder.rootView.findViewById<ImageView>(ViewIds.img_options).setOnClickListener(SongOptionsClickListener(this, holder, position))

        //Play clicked song
        holder.rootView.setOnClickListener {
            // Starts playback of the full list at the tapped index, passing the tapped song's
            // genres as the third argument.
            MusicService.instance!!.playList(songs, position, songs[position].genres)
        }

    }



    inner class SongViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView)


    class SongOptionsClickListener(val adapter: GenreListAdapter, val holder: SongViewHolder,val position: Int) :
        View.OnClickListener {


        override fun onClick(view: View?) {
            val popupMenu = PopupMenu(
                adapter.context,
                holder.rootView.findViewById<ImageView>(ViewIds.img_options)
            )
            popupMenu.inflate(R.menu.menu_song_options)
            popupMenu.setOnMenuItemClickListener(SongMenuItemListener(this))
            // Calls setForceShowIcon(true) on PopupMenu's private mPopup object by reflection so
            // item icons appear. Any exception is swallowed and the menu is shown as normal.
            try {
                val fMenuHelper: Field = PopupMenu::class.java.getDeclaredField("mPopup")
                fMenuHelper.isAccessible = true
                val menuHelper = fMenuHelper.get(popupMenu)
                menuHelper.javaClass.getDeclaredMethod(
                    "setForceShowIcon",
                    Boolean::class.javaPrimitiveType
                ).invoke(menuHelper, true)
            } catch (ignore: Exception) {
            }



            popupMenu.show()
        }
    }

    class SongMenuItemListener(private val optionsListener: SongOptionsClickListener) : PopupMenu.OnMenuItemClickListener {
        /**
         * Forwards the choice to MainActivity with the song at the stored index, the index and
         * this adapter, then reports the click as consumed.
         */
        override fun onMenuItemClick(menuItem: MenuItem?): Boolean {
            val adapter = optionsListener.adapter
            (adapter.context as MainActivity).onSongOptionSelected(
                menuItem,
                adapter.songs[optionsListener.position],
                optionsListener.position,
                optionsListener.adapter
            )
            return true
        }
    }


    /**
     * The mode selects the value type: 0 for Song updates and 1 for Boolean play-state updates.
     * Other modes throw.
     */
    class SongListObserver<T>(val mode:Int, val adapter: GenreListAdapter):Observer<T> {
        override fun onChanged(value: T) {
            when(mode){
                0->{
                    // Clears the previously playing row, then marks the new one. For example, if
                    // id 3 sits at index 0 and the new song has id 8 at index 4, row 0 is
                    // refreshed as plain, and then playingIndex becomes 4 and playingSongId
                    // becomes 8. A song not in the list leaves playingIndex at -1.
                    var song_ = value as Song
                    for(i: Int in adapter.songs.indices){
                        if(adapter.songs[i].id==adapter.playingSongId){
                            adapter.playingIndex=-1
                            adapter.notifyItemChanged(i)
                            break
                        }
                    }

                    for(i: Int in adapter.songs.indices){
                        if(adapter.songs[i].id==song_.id){
                            adapter.playingIndex=i
                            adapter.playingSongId=song_.id
                            adapter.notifyItemChanged(i)
                            break
                        }
                    }
                }
                1->{
                    // On pause only the highlight is removed. On resume the row of the service's
                    // current song is marked again, and playingSongId is left as it was.
                    var isPlaying_ = value as Boolean
                    if(isPlaying_==false){
                        for(i: Int in adapter.songs.indices){
                            if(adapter.songs[i].id==adapter.playingSongId){
                                adapter.playingIndex=-1
                                adapter.notifyItemChanged(i)
                                break
                            }
                        }
                    } else {
                        val song = MusicService.instance!!.currentSong.value
                        song?.let {
                            for(i:Int in adapter.songs.indices){
                                if(adapter.songs[i].id==it.id){
                                    adapter.playingIndex=i
                                    adapter.notifyItemChanged(i)
                                    break
                                }
                            }
                        }

                    }
                }
                else->{
                    throw NullPointerException()
                }
            }
        }

    }
}
