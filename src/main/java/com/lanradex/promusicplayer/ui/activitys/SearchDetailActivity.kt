/*
 * Shows the songs of one album or one artist under a collapsing toolbar with a header image.
 * onCreate reads a "type" extra and then scans the repository singleton's albums or artists. It
 * looks for the first entry that has songs and whose id matches the id extra, and fills the title,
 * header image and list from that entry. The header image is album art that Glide loads from the
 * media store's album-art URI. When the type is unknown, the id extra is missing or no entry
 * matches, onCreate returns with the toolbar set up but no adapter on the list.
 */
package com.lanradex.promusicplayer.ui.activitys

import android.content.ContentUris
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.ViewIds
import app.adapters.AlbumListAdapter
import app.adapters.SongAdapter
import app.playlist.sync.ReadAudioFromDeviceRepository
import app.ads.ui.AppResources
import best.audio.music.player.R
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout

class SearchDetailActivity : AppCompatActivity() {
    /**
     * Set only in the artist case; it holds the artist's songs and the detail floating action
     * button.
     */
    private var songAdapter: SongAdapter? = null
    /**
     * Set only in the album case.
     */
    private var albumAdapter: AlbumListAdapter? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.setBackgroundDrawableResource(AppResources.backgroundDrawable)
        setContentView(R.layout.fragment_base_detail)

        findViewById<LinearLayout>(ViewIds.fragment_box).setBackgroundResource(AppResources.backgroundDrawable)
        setSupportActionBar(findViewById(ViewIds.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp)
        // Clearing the outline provider removes the shadow that the app bar would otherwise cast
        // from its elevation.
        findViewById<AppBarLayout>(ViewIds.app_bar_layout).outlineProvider = null
        findViewById<CollapsingToolbarLayout>(ViewIds.collapsedAppBar)
            .setExpandedTitleColor(ContextCompat.getColor(this, R.color.white))
        findViewById<CollapsingToolbarLayout>(ViewIds.collapsedAppBar)
            .setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white))

        // type 0 opens an album, type 2 an artist
        when (intent.getIntExtra("type", -1)) {
            0 -> {
                // A missing extra gives -1, which fails the check below, while an id of 0 passes
                // it.
                val albumId = intent.getIntExtra("albumId", -1)
                run {
                    if (albumId > -1) {
                        for (album in ReadAudioFromDeviceRepository.getInstance().albums) {
                            // An album with no songs is skipped even when its id matches, and the
                            // loop ends at the first hit.
                            if (album.songs.isNotEmpty() && album.albumId == albumId) {
                                val uri = ContentUris.withAppendedId(
                                    Uri.parse("content://media/external/audio/albumart"),
                                    albumId.toLong()
                                )
                                findViewById<CollapsingToolbarLayout>(ViewIds.collapsedAppBar).title = album.albumName
                                findViewById<ImageView>(ViewIds.img_intro).clipToOutline = true
                                // Glide shows the cycled background drawable while the art loads.
                                // Because no error drawable is set, the same drawable stays in
                                // place when the art fails to load.
                                Glide.with(this).asBitmap().load(uri)
                                    .placeholder(AppResources.backgroundDrawables[AppResources.nextCycle()])
                                    .into(findViewById<ImageView>(ViewIds.img_intro))
                                albumAdapter = AlbumListAdapter(this, album.songs, null)
                                findViewById<RecyclerView>(ViewIds.rv_song).setHasFixedSize(true)
                                findViewById<RecyclerView>(ViewIds.rv_song).layoutManager =
                                    LinearLayoutManager(this, RecyclerView.VERTICAL, false)
                                findViewById<RecyclerView>(ViewIds.rv_song).adapter = albumAdapter
                                // This return leaves onCreate itself, not just the run block,
                                // because run takes an inline lambda.
                                return
                            }
                        }
                    }
                    // Reached when the id is missing or no album matched, so the list is left
                    // without an adapter.
                    return
                }
            }
            2 -> {
                val artistId = intent.getIntExtra("artistId", -1)
                run {
                    if (artistId > -1) {
                        for (artist in ReadAudioFromDeviceRepository.getInstance().artists) {
                            // Artists follow the same rule as albums: the first artist with songs
                            // and the requested id wins.
                            if (artist.songs.isNotEmpty() && artist.artistId == artistId) {
                                // The artist header uses the art of the album that the artist's
                                // first song belongs to.
                                val uri = ContentUris.withAppendedId(
                                    Uri.parse("content://media/external/audio/albumart"),
                                    artist.firstSong.albumId.toLong()
                                )
                                findViewById<CollapsingToolbarLayout>(ViewIds.collapsedAppBar).title = artist.artistName
                                findViewById<ImageView>(ViewIds.img_intro).clipToOutline = true
                                // Unlike the album header, this one uses a fixed placeholder and
                                // crops the bitmap to fill the view.
                                Glide.with(this).asBitmap().load(uri)
                                    .placeholder(AppResources.decorDrawable)
                                    .centerCrop()
                                    .into(findViewById<ImageView>(ViewIds.img_intro))
                                // Besides the songs, SongAdapter receives the fab_detail view from
                                // this layout.
                                songAdapter = SongAdapter(
                                    this,
                                    artist.songs, findViewById(ViewIds.fab_detail)
                                )
                                findViewById<RecyclerView>(ViewIds.rv_song).setHasFixedSize(true)
                                findViewById<RecyclerView>(ViewIds.rv_song).layoutManager =
                                    LinearLayoutManager(this, RecyclerView.VERTICAL, false)
                                findViewById<RecyclerView>(ViewIds.rv_song).adapter = songAdapter
                                return
                            }
                        }
                        // No artist matched, so onCreate ends with an empty list.
                        return
                    }
                    return
                }
            }
            else -> return
        }
    }

    /**
     * The up arrow acts as back; other items use the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId != android.R.id.home) {
            super.onOptionsItemSelected(item)
        } else {
            onBackPressed()
            true
        }
    }
}
