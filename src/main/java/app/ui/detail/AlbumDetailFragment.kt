/*
 * Builds the album detail screen on the layout that BaseDetailFragment inflates. onCreateView
 * stores that root view, then registers an AlbumDetailObserver on the activity-scoped
 * selectedAlbumId. Each emitted id is looked up among the repository's albums, and the match fills
 * the collapsing title, the Glide-loaded header art, a new AlbumListAdapter and a shuffle listener
 * on the floating button. The shuffle listener changes playback and shuffle state directly on the
 * MusicService singleton.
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
import app.adapters.AlbumListAdapter
import app.library.model.Album
import app.playlist.sync.ReadAudioFromDeviceRepository
import app.resources.ViewIds
import app.sort.MusicViewModel
import com.bumptech.glide.Glide
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lanradex.promusicplayer.service.MusicService

/**
 * Shows one album: header art and title, its song list and a shuffle button. The content is
 * rebuilt each time selectedAlbumId emits.
 */
class AlbumDetailFragment : BaseDetailFragment() {

    /**
     * Assigned in onCreateView before the observer is registered. The observer and the click
     * listener reach every view through it, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rootView: View
    private var songAdapter: AlbumListAdapter? = null
    /**
     * activityViewModels returns the instance kept by the host activity, so this is the same
     * MusicViewModel that the base class resolves.
     */
    private val mainViewModelLazy: MusicViewModel by activityViewModels()

    /**
     * Treats each value emitted on selectedAlbumId as an album id. Only the first album whose id
     * matches and that has songs is shown.
     */
    class AlbumDetailObserver(private val fragment: AlbumDetailFragment) : Observer<Int?> {
        override fun onChanged(t: Int?) {
            // Fills the header and song list from the album with the observed id; otherwise the title is left empty
            ReadAudioFromDeviceRepository.getInstance().albums.forEach { album ->
                if (album.songs.isNotEmpty() && t != null && album.albumId == t) {
                    val albumId = t
                    val sArtworkUri: Uri =
                        "content://media/external/audio/albumart".toUri()
                    val albumArtUri: Uri =
                        ContentUris.withAppendedId(
                            sArtworkUri, albumId.toLong()
                        )
                    // An album name of exactly "<unknown>" is shown as "unknown", and any other
                    // name is shown unchanged.
                    if(album.albumName == "<unknown>"){
                        fragment.rootView.findViewById<CollapsingToolbarLayout>(ViewIds.collapsedAppBar).title = "unknown"
                    }else{
                        fragment.rootView.findViewById<CollapsingToolbarLayout>(ViewIds.collapsedAppBar).title = album.albumName
                    }
                    fragment.rootView.findViewById<ImageView>(ViewIds.img_intro).clipToOutline = true
                    // Glide.with(fragment) ties the request to the fragment's lifecycle. The
                    // drawable at index selectedAlbumPlaceholder of backgroundDrawables shows
                    // while the bitmap loads.
                    Glide.with(fragment)
                        .asBitmap()
                        .load(albumArtUri).placeholder(AppResources.backgroundDrawables[AppResources.selectedAlbumPlaceholder])
                        .centerCrop()
                        .into(fragment.rootView.findViewById<ImageView>(ViewIds.img_intro))
                    // A new adapter is built on every matching emission, so a later selection
                    // fully replaces the song list.
                    fragment.songAdapter = AlbumListAdapter(
                        fragment.requireActivity(),
                        album.songs,
                        fragment.mainViewModelLazy
                    )
                    // setOnClickListener replaces any listener from an earlier emission, so the
                    // button always acts on the album shown now.
                    fragment.rootView.findViewById<FloatingActionButton>(ViewIds.fab_detail)
                        .setOnClickListener(AlbumShuffleClickListener(albumId, album, this))

                    fragment.rootView.findViewById<RecyclerView>(ViewIds.rv_song).apply {
                        setHasFixedSize(true)
                        layoutManager =
                            LinearLayoutManager(fragment.requireActivity())
                        adapter =
                            fragment.songAdapter
                    }
                    // forEach is inline, so this return leaves onChanged and ends the scan at the
                    // first match. Albums visited before the match clear the title, and the match
                    // then overwrites it. If nothing matches, the title ends empty.
                    return
                } else fragment.rootView.findViewById<CollapsingToolbarLayout>(ViewIds.collapsedAppBar)
                    .title = fragment.getString(R.string.empty)
            }
        }

        // Every branch dereferences MusicService.instance with !!, so a click while no instance
        // exists throws NullPointerException.
        class AlbumShuffleClickListener(
            private val id: Int,
            private val album: Album,
            private val observer: AlbumDetailObserver
        ) : View.OnClickListener {
            override fun onClick(v: View?) {
                // There are four cases, set by the current shuffle state and by whether playType
                // equals this album id. If shuffle is on and the id matches, shuffle turns off. If
                // shuffle is on and the id differs, the album is loaded from index 0 and shuffle
                // stays on. If shuffle is off and the id matches, shuffle only turns on. If
                // shuffle is off and the id differs, the album is loaded from index 0 and shuffle
                // turns on.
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
                        )
                            .show()
                        MusicService.instance!!.playList(album.songs, 0, id)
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
                        MusicService.instance!!.playList(album.songs, 0, id)
                        MusicService.instance!!.player.shuffleModeEnabled = true
                    }
                }
            }
        }
    }

    /**
     * This is the hook that BaseDetailFragment.onDestroyView calls after the view is gone; it does
     * nothing here.
     */
    override fun onViewDestroyed() {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base class returns its inflated layout, so !! holds. rootView is set before observe
        // because the observer reads it on its first delivery.
        rootView = super.onCreateView(inflater, container, savedInstanceState)!!
        // Bound to viewLifecycleOwner, so a new observer is registered each time the view is
        // recreated.
        mainViewModelLazy.selectedAlbumId.observe(
            viewLifecycleOwner,
            AlbumDetailObserver(this)
        )

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
