/*
 * Shows a list of songs in a RecyclerView, with one row per song giving title, artist, duration
 * and album art, and marks the row of the song now playing with accent colors and an animated bar.
 * On construction it attaches two observers to the music service's current-song and is-playing
 * live data. Those observers set playingIndex and playingSongId and call notifyItemChanged, so
 * onBindViewHolder redraws only the affected rows. Tapping a row plays the whole list from that
 * position. Tapping the options icon opens a popup menu, and the chosen item is passed to
 * MainActivity.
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
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.ads.ui.AppResources
import app.library.model.Song
import app.resources.ViewIds
import app.sort.MusicViewModel
import best.audio.music.player.R
import com.bumptech.glide.Glide
import com.lanradex.promusicplayer.service.MusicService
import com.lanradex.promusicplayer.ui.activitys.MainActivity
import com.lanradex.promusicplayer.ui.activitys.SearchDetailActivity
import androidx.core.content.ContextCompat
import java.lang.reflect.Field

/**
 * The context must be a LifecycleOwner, and MusicService.instance must be set before construction,
 * because init casts the one and force-unwraps the other.
 */
class AlbumListAdapter(val context: Context, val songs:MutableList<Song>, mainViewModel: MusicViewModel?):
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Index in songs of the row drawn as playing, or -1 when no row is highlighted.
     */
    var playingIndex:Int = -1
    /**
     * Id of the last current song found in this list. A pause leaves it unchanged, so the same row
     * can be cleared again or found again on resume.
     */
    var playingSongId:Int=-1

    /**
     * The observers are bound to the context's lifecycle. LiveData also sends them the latest
     * value as soon as they become active, so the highlight is set without waiting for the next
     * change.
     */
    init {
        MusicService.instance!!.currentSong.observe(context as LifecycleOwner, SearchObserver(0, this))
        MusicService.instance!!.isPlaying.observe(context as LifecycleOwner,  SearchObserver(1, this))
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SearchViewHolder(LayoutInflater.from(context).inflate(R.layout.item_song, parent, false))
    }

    override fun getItemCount(): Int {
        return songs.size
    }


    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, itemPosition: Int) {
        val holder = viewHolder as SearchViewHolder
        val position =itemPosition

        val song = songs[position]

        holder.rootView.findViewById<TextView>(ViewIds.text_song_name).setText(song?.title)
        holder.rootView.findViewById<TextView>(ViewIds.tv_artist_name).setText(song?.artistName)
        holder.rootView.findViewById<TextView>(ViewIds.tv_song_time).setText(song.formatDuration())

        // Holders are recycled, so both branches set every color and the bar's visibility.
        // Otherwise a reused row could keep a highlight it no longer owns.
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

        // The placeholder icon shows while the art loads. The image is requested at 320 by 320
        // pixels.
        Glide.with(context).asDrawable()
            .load(uri)
            .placeholder(AppResources.iconDrawable)
            .override(320,320)
            .clone()
            .into(holder.rootView.findViewById<ImageView>(ViewIds.image_song))




        // The listener stores the position as it was at bind time, so the menu acts on the song at
        // that index.
        holder.rootView.findViewById<ImageView>(ViewIds.img_options).setOnClickListener(SearchOptionsClickListener(this, holder, position))

        //Play clicked song
        holder.rootView.setOnClickListener {
            // The whole list is handed to the service, with the tapped index as the start point
            // and that song's album id as the third argument.
            MusicService.instance!!.playList(songs, position, songs[position].albumId)
        }

        // In SearchDetailActivity the options icon is hidden on every row, so the popup menu
        // cannot be opened there.
        if(context is SearchDetailActivity) {
            holder.rootView.findViewById<ImageView>(ViewIds.img_options).visibility = View.GONE
        }

    }



    inner class SearchViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView)


    class SearchOptionsClickListener(val adapter: AlbumListAdapter, val holder: SearchViewHolder, val position: Int) :
        View.OnClickListener {


        override fun onClick(view: View?) {
            val popupMenu = PopupMenu(
                adapter.context,
                holder.rootView.findViewById<ImageView>(ViewIds.img_options)
            )
            popupMenu.inflate(R.menu.menu_song_options)
            popupMenu.setOnMenuItemClickListener(SearchMenuItemListener(this))
            // Reflection reaches PopupMenu's internal mPopup helper and calls
            // setForceShowIcon(true) so menu icons are drawn. If that fails, the exception is
            // ignored and the menu still shows without icons.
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

    class SearchMenuItemListener(private val optionsListener: SearchOptionsClickListener) : PopupMenu.OnMenuItemClickListener {
        /**
         * Casts the context to MainActivity and passes it the menu item, the song at the stored
         * position, that position and this adapter. Returning true marks the click as handled.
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
     * Mode 0 expects Song values and mode 1 expects Boolean values. Any other mode throws when a
     * value arrives.
     */
    class SearchObserver<T>(val mode:Int, val adapter: AlbumListAdapter):Observer<T> {
        override fun onChanged(value: T) {
            when(mode){
                0->{
                    // First the old row is un-highlighted, then the new one is marked. For
                    // example, with playingSongId 7 at index 2 and a new song with id 9 at index
                    // 5, index 2 is refreshed with playingIndex -1, and then playingIndex becomes
                    // 5, playingSongId becomes 9 and index 5 is refreshed. If id 9 is not in the
                    // list, playingIndex stays -1 and playingSongId stays 7.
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
                    // False clears the highlight but keeps playingSongId. True looks up the
                    // service's current song and marks its row again, without changing
                    // playingSongId.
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
