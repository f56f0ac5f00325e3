/*
 * Shows search results in a RecyclerView as one mixed list of headers, albums, artists and songs.
 * getItemViewType maps each element's runtime class to a view type, onCreateViewHolder inflates
 * the layout for that type, and onBindViewHolder casts the holder and the item by the same type,
 * fills the texts and loads art through Glide from the media store albumart content URI. Tapping
 * an album or an artist opens SearchDetailActivity with an id and a type extra. Tapping a song
 * makes it the only song in the running MusicService queue, starts playback and finishes the
 * SearchActivity. setData replaces the whole list.
 */
package app.adapters

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ads.ui.AppResources
import app.library.model.Album
import app.library.model.Artist
import app.library.model.Song
import best.audio.music.player.R
import com.lanradex.promusicplayer.service.MusicService
import com.lanradex.promusicplayer.ui.activitys.SearchActivity
import com.lanradex.promusicplayer.ui.activitys.SearchDetailActivity
import com.bumptech.glide.Glide

/**
 * The constructor takes only songs; a null list leaves the adapter empty until setData supplies
 * data.
 */
class SearchAdapter(private val context: Context, items: List<Song>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the rows in display order; elements that are not Album, Artist or Song are shown as
     * header text.
     */
    private var items: List<Any> = emptyList()

    init {
        if (items != null) {
            this.items = items
        }
    }

    /**
     * The viewType values come from getItemViewType; any value other than 0, 1 or 2, including 3,
     * gets the song layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            0 -> {
                val inflate: View =
                    LayoutInflater.from(context).inflate(R.layout.item_search_header, parent, false)
                return HeaderViewHolder(inflate)
            }

            1 -> {
                val inflate2: View =
                    LayoutInflater.from(context).inflate(R.layout.item_search_album, parent, false)
                return AlbumViewHolder(inflate2)
            }

            2 -> {
                val inflate3: View =
                    LayoutInflater.from(context).inflate(R.layout.item_artist, parent, false)
                return ArtistViewHolder(inflate3)
            }

            else -> {
                val inflate4: View =
                    LayoutInflater.from(context).inflate(R.layout.item_song, parent, false)
                return SongViewHolder(inflate4)
            }
        }
    }

    /**
     * The checks run in the order Album, Artist, Song; anything else, for example a String such as
     * "Albums", gets type 0 and is drawn as a header.
     */
    override fun getItemViewType(position: Int): Int {
        if (items[position] is Album) {
            return 1
        }
        if (items[position] is Artist) {
            return 2
        }
        return if (items[position] is Song) {
            3
        } else {
            0
        }
    }

    /**
     * The casts below hold because onCreateViewHolder built each holder from the same type value
     * that getItemViewType gives for the item.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1 -> {
                val albumViewHolder = holder as AlbumViewHolder
                val album = items[position] as Album


                albumViewHolder.rootView.findViewById<TextView>(R.id.tv_album_name).text = album.albumName
                albumViewHolder.rootView.findViewById<TextView>(R.id.tv_song_number_album).text =
                    album.describeSongCount(context)
                albumViewHolder.rootView.findViewById<ImageView>(R.id.img_album).clipToOutline = true




                val albumId: Int = album.firstSong.albumId
                val albumImage = albumViewHolder.rootView.findViewById<ImageView>(R.id.img_album)
                val albumArtUri =
                    ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId.toLong())
                val albumRequest = Glide.with(context).asBitmap()
                // the request's model is set directly on the builder
                albumRequest.load(albumArtUri)
                    .override(440, 440)
                    .placeholder(AppResources.backgroundDrawables[AppResources.nextCycle()])
                    .into(albumImage)
                // Each bind sets a new listener and so replaces the one left on a recycled row; a
                // tap always uses the album bound to this row.
                albumViewHolder.rootView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val intent = Intent(context, SearchDetailActivity::class.java)
                        intent.putExtra("albumId", album.albumId)
                        // The type extra is 0 for an album and 2 for an artist, and it goes
                        // together with the albumId or artistId key put above it.
                        intent.putExtra("type", 0)
                        context.startActivity(intent)
                    }
                })
            }

            2 -> {
                val artistViewHolder = holder as ArtistViewHolder
                val artist = items[position] as Artist


                artistViewHolder.rootView.findViewById<TextView>(R.id.tv_artist_name_art).text = artist.artistName
                artistViewHolder.rootView.findViewById<TextView>(R.id.tv_song_number).text =
                    artist.describeSongCount(context)
                artistViewHolder.rootView.findViewById<ImageView>(R.id.img_artist).clipToOutline = true
                // The artist row's more button is hidden, so the whole row reacts only to the tap.
                artistViewHolder.rootView.findViewById<ImageButton>(R.id.ic_more).visibility = View.GONE



                // Artists have no art of their own, so the row shows the album art of the artist's
                // first song.
                val albumId: Int = artist.firstSong.albumId
                val artistImage = artistViewHolder.rootView.findViewById<ImageView>(R.id.img_artist)
                val artistArtUri =
                    ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId.toLong())
                val artistRequest = Glide.with(context).asBitmap()
                artistRequest.load(artistArtUri)
                    .override(480, 480)
                    .placeholder(AppResources.decorDrawable)
                    .centerCrop()
                    .into(artistImage)
                artistViewHolder.rootView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val intent = Intent(context, SearchDetailActivity::class.java)
                        intent.putExtra("artistId", artist.artistId)
                        intent.putExtra("type", 2)
                        context.startActivity(intent)
                    }
                })
            }

            3 -> {
                val songViewHolder = holder as SongViewHolder
                val song = items[position] as Song
                // The song's options button is hidden here, so a tap only starts playback.
                songViewHolder.rootView.findViewById<ImageView>(R.id.img_options).visibility = View.GONE


                songViewHolder.rootView.findViewById<TextView>(R.id.text_song_name).text = song.title
                songViewHolder.rootView.findViewById<TextView>(R.id.tv_artist_name).text = song.artistName
                songViewHolder.rootView.findViewById<TextView>(R.id.tv_song_time).text = song.formatDuration()
                songViewHolder.rootView.findViewById<ImageView>(R.id.image_song).clipToOutline = true


                // Song rows load art by the song's own album id, with a smaller override size and
                // the icon placeholder.
                val albumId: Int = song.albumId
                val songImage = songViewHolder.rootView.findViewById<ImageView>(R.id.image_song)
                val songArtUri =
                    ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId.toLong())
                val songRequest = Glide.with(context).asBitmap()
                songRequest.load(songArtUri)
                    .override(320, 320)
                    .placeholder(AppResources.iconDrawable)
                    .centerCrop()
                    .into(songImage)
                songViewHolder.rootView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // If MusicService.instance is null, nothing is played, but the activity
                        // still finishes.
                        val musicService = MusicService.instance
                        if (musicService != null) {
                            // The playlist source is cleared and the queue becomes just this song
                            // before prepare. This keeps the service's song list in step with the
                            // one media source it plays.
                            musicService.playlistSource = null
                            musicService.songs = arrayListOf(song)
                            musicService.player.prepare(
                                musicService.createMediaSource(
                                    song.uri,
                                    song.id
                                )
                            )
                            // With playWhenReady set, playback starts as soon as the prepared
                            // source is ready.
                            musicService.player.playWhenReady = true
                        }
                        (context as SearchActivity).finish()
                    }
                })
            }

            else -> {
                // A header row shows the item's toString(), so a String element appears exactly as
                // given.
                val headerViewHolder = holder as HeaderViewHolder
                headerViewHolder.rootView.findViewById<TextView>(R.id.header).text =
                    items[position].toString()
            }
        }
    }

    /**
     * Counts every row, headers included.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The list is stored as given, and notifyDataSetChanged rebinds every visible row without
     * diffing.
     */
    fun setData(data: List<Any>) {
        items = data
        notifyDataSetChanged()
    }

    /**
     * The holders only keep the root view, so each bind looks up its child views with findViewById
     * again.
     */
    inner class SongViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView)

    inner class AlbumViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView)

    inner class ArtistViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView)

    inner class HeaderViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView)
}
