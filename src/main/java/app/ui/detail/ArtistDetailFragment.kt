/*
 * Fills the artist detail screen from each id emitted on selectedArtistId, using the layout and
 * toolbar that BaseDetailFragment sets up. The observer scans the repository's artists and skips
 * any without songs. For the matching id it sets the title to the artist name and loads header art
 * from the album of the artist's firstSong. It then installs a SongAdapter and a shuffle listener.
 * That listener changes playback and shuffle state on the MusicService singleton, keyed by the
 * artist id.
 */
package app.ui.detail

import android.content.ContentUris
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.core.net.toUri
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import best.audio.music.player.R
import app.ads.ui.AppResources
import app.adapters.SongAdapter
import app.library.model.Artist
import app.playlist.sync.ReadAudioFromDeviceRepository
import app.resources.ViewIds
import app.sort.MusicViewModel
import com.bumptech.glide.Glide
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lanradex.promusicplayer.service.MusicService

/**
 * Shows one artist: header art from the artist's first song, the artist's songs and a shuffle
 * button. The content is rebuilt each time selectedArtistId emits.
 */
class ArtistDetailFragment : BaseDetailFragment() {

    /**
     * Assigned in onCreateView before the observer is registered. The observer and its listener
     * find every view through it.
     */
    private lateinit var rootView: View
    private var songAdapter: SongAdapter? = null
    /**
     * Activity-scoped, so every fragment of the host activity that asks for it this way shares one
     * MusicViewModel instance.
     */
    private val mainViewModelLazy: MusicViewModel by activityViewModels()

    /**
     * Treats each value emitted on selectedArtistId as an artist id. Only the first matching artist
     * with songs is shown.
     */
    class ArtistDetailObserver(private val fragment: ArtistDetailFragment) : Observer<Int?> {
        override fun onChanged(t: Int?) {
            // Fills the header and song list from the artist with the observed id; otherwise the title is left empty
            ReadAudioFromDeviceRepository.getInstance().artists.forEach { artist ->
                if (artist.songs.isNotEmpty()) {

                    if(t != null && artist.artistId == t){
                        val albumId = artist.firstSong.albumId
                        val sArtworkUri: Uri =
                            "content://media/external/audio/albumart".toUri()
                        val albumArtUri: Uri =
                            ContentUris.withAppendedId(
                                sArtworkUri,
                                albumId.toLong()
                            )
                        // The name is shown as is, with no special case for "<unknown>" as the
                        // album screen has.
                        fragment.rootView.findViewById<CollapsingToolbarLayout>(ViewIds.collapsedAppBar).title =
                            artist.artistName
                        fragment.rootView.findViewById<ImageView>(ViewIds.img_intro).clipToOutline = true
                        Glide.with(fragment)
                            .asBitmap()
                            .load(albumArtUri).placeholder(AppResources.decorDrawable)
                            .centerCrop()
                            .into(fragment.rootView.findViewById<ImageView>(ViewIds.img_intro))
                        // Each matching emission builds a fresh SongAdapter, which is handed the
                        // same floating button that gets the shuffle listener below.
                        fragment.songAdapter =
                            SongAdapter(
                                fragment.requireActivity(),
                                artist.songs,
                                fragment.rootView.findViewById(ViewIds.fab_detail)
                            )
                        // The listener keeps the observed artist id t, and each click compares it
                        // with MusicService.playType.
                        fragment.rootView.findViewById<FloatingActionButton>(ViewIds.fab_detail)
                            .setOnClickListener(ArtistShuffleClickListener(t,artist,this))

                        fragment.rootView.findViewById<RecyclerView>(ViewIds.rv_song).apply {
                            setHasFixedSize(true)
                            layoutManager =
                                LinearLayoutManager(fragment.requireActivity())
                            adapter =
                                fragment.songAdapter
                        }
                        // This is a non-local return from the inline forEach, so onChanged ends at
                        // the first match.
                        return
                    }
                }
                // Runs for every artist scanned before the match and for every artist without
                // songs. For example, with artist ids 1 and 2 and t = 2, artist 1 clears the title
                // and artist 2 then sets it. If nothing matches, the title ends empty.
                fragment.rootView.findViewById<CollapsingToolbarLayout>(ViewIds.collapsedAppBar)
                    .title = fragment.getString(R.string.empty)

            }
        }

        // Every branch uses MusicService.instance!!, so a click with no service instance throws
        // NullPointerException.
        class ArtistShuffleClickListener(
            private val id: Int,
            private val artist: Artist,
            private val observer: ArtistDetailObserver
        ):
            View.OnClickListener{
            override fun onClick(v: View?) {
                // The click turns shuffle off only when shuffle is on and playType already equals
                // the artist id. In every other case a "shuffle on" toast shows and shuffle ends
                // enabled. When playType differs, playList first loads the artist's songs from
                // index 0 with this id.
                if (MusicService.instance!!.player.shuffleModeEnabled) {
                    if (MusicService.instance!!.playType == id) {
                        MusicService.instance!!.player.shuffleModeEnabled = false
                        Toast.makeText(
                            observer.fragment.requireActivity(),
                            observer.fragment.getString(R.string.shuffle_off),
                            Toast.LENGTH_SHORT
                        ).show()

                    } else {
                        Toast.makeText(
                            observer.fragment.requireActivity(),
                            observer.fragment.getString(R.string.shuffle_on),
                            Toast.LENGTH_SHORT
                        ).show()
                        MusicService.instance!!.playList(artist.songs, 0, id)
                        MusicService.instance!!.player.shuffleModeEnabled = true
                    }
                } else {
                    if (MusicService.instance!!.playType == id) {
                        Toast.makeText(
                            observer.fragment.requireActivity(),
                            observer.fragment.getString(R.string.shuffle_on),
                            Toast.LENGTH_SHORT
                        ).show()
                        MusicService.instance!!.player.shuffleModeEnabled = true
                    } else {
                        Toast.makeText(
                            observer.fragment.requireActivity(),
                            observer.fragment.getString(R.string.shuffle_on),
                            Toast.LENGTH_SHORT
                        ).show()
                        MusicService.instance!!.playList(artist.songs, 0, id)
                        MusicService.instance!!.player.shuffleModeEnabled = true
                    }
                }
            }

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base class returns its layout non-null. rootView is set before observe because the
        // observer reads it.
        rootView = super.onCreateView(inflater, container, savedInstanceState)!!
        // Tied to viewLifecycleOwner, so the observer lives only as long as the fragment's view.
        mainViewModelLazy.selectedArtistId.observe(
            viewLifecycleOwner,
            ArtistDetailObserver(this)
        )

        return rootView
    }

    /**
     * This is the hook that BaseDetailFragment calls after the view is destroyed; it is empty
     * here.
     */
    override fun onViewDestroyed() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
