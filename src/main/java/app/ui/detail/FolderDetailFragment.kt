/*
 * Builds the folder detail screen. onCreateView takes the base detail layout, then observes the
 * shared view model's selectedFolderName. For each name it walks the device repository's folders,
 * and for the first non-empty folder with that name it fills the toolbar title and header image,
 * creates a FolderSongAdapter over the folder's songs, wires the play button to MusicService and
 * attaches the song list. The repository must already hold its folders when a name arrives,
 * because each name is looked up only once.
 */
package app.ui.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.FolderSongAdapter
import app.library.model.SongCollection
import app.playlist.sync.ReadAudioFromDeviceRepository
import app.resources.ViewIds.collapsedAppBar
import app.resources.ViewIds.fab_detail
import app.resources.ViewIds.img_intro
import app.resources.ViewIds.rv_song
import app.sort.MusicViewModel
import best.audio.music.player.R
import com.bumptech.glide.Glide
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lanradex.promusicplayer.service.MusicService

/**
 * Detail screen for one device folder, picked by the name the shared view model publishes. The
 * header and list stay empty until that name arrives.
 */
class FolderDetailFragment : BaseDetailFragment() {

     /**
      * Set once in onCreateView before the observer is registered; the observer reads it later for
      * every view lookup, so it must not be touched before onCreateView runs.
      */
     private lateinit var rootView: View
     /**
      * Null until a matching folder is found, and it stays null if the name matches no folder with
      * songs; each new name that matches replaces it with a fresh adapter.
      */
     private var songAdapter: FolderSongAdapter? = null

    /**
     * Scoped to the activity, so this instance is shared with the screens that set
     * selectedFolderName, and it is also handed to the adapter.
     */
    override val mainViewModel: MusicViewModel by activityViewModels()

    /**
     * Returns the view at once; the observer fills it when the name is delivered, and a value that
     * is already set is delivered once the view lifecycle has started.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The base fragment must return a view here, or the !! throws. rootView is kept so the
        // observer below can look up views after this method returns.
        rootView = super.onCreateView(inflater, container, savedInstanceState)!!
        // Observing with viewLifecycleOwner stops updates once this fragment's view is destroyed.
        // Each new value rebuilds the adapter and reattaches the button listener.
        mainViewModel.selectedFolderName.observe(viewLifecycleOwner){
            // The value must be a String, or the cast throws. It is also the play type passed to
            // MusicService, so a tap compares it with what is already playing.
            val nameValue = it as String
            // Get a reference to the one object that owns all extracted / read music
            val repository = ReadAudioFromDeviceRepository.getInstance()
            // Get an iterator with access to each item collected
            val folderIterator = repository.folders.iterator()
            // Declared without a value; Kotlin lets it be read only after next() has assigned it,
            // and the button listener below captures this same variable.
            var folder: SongCollection
            // Doubles as the loop's stop flag; setting it ends the while after the current pass.
            var found = false
           // Stops at the first folder that has songs and whose name equals nameValue. Because the
           // loop ends there, folder keeps that match and the button below plays it. With no
           // match, nothing on the screen is filled in.
           while (folderIterator.hasNext() && !found) {
                // next() runs only while hasNext() is true, so an empty folder list leaves the
                // loop at once with nothing shown.
                folder = folderIterator.next()
                // Both checks matter: with folders ("ambient", 0 songs) then ("ambient", 2 songs),
                // the first is passed over and the second is shown; with two non-empty folders of
                // one name, only the first is ever reached.
                if (folder.songs.isNotEmpty() && folder.name == nameValue) {
                    found = true
                    val folderName = folder.name
                    // The toolbar shows the folder's name exactly as stored, with its case
                    // unchanged, for example "ambient".
                    rootView.findViewById<CollapsingToolbarLayout>(collapsedAppBar).title = folderName
                    val imgPoster = rootView.findViewById<ImageView>(img_intro)
                    // Clips the header image to its background's outline.
                    imgPoster.clipToOutline = true
                    // Glide ties the request to this fragment's lifecycle and drops it if the
                    // fragment goes away; centerCrop fills the view and trims whatever overflows.
                    Glide.with(this)
                        .load(R.drawable.round_folder_24)
                        .centerCrop()
                        .into(imgPoster)

                    // The play button toggles shuffle. If shuffle is on and this folder is already
                    // playing, it only turns shuffle off. Otherwise it turns shuffle on, first
                    // restarting this folder's songs at index 0 when a different play type is
                    // active. MusicService.instance must be set by the time of the tap, or !!
                    // throws.
                    val songs = folder.songs
                    // Get a reference to the FloatingActionButton that will launch the current Folder full of Songs
                    val fabPlay: FloatingActionButton = rootView.findViewById(fab_detail)
                    // Setup the RecyclerView's adapter
                    songAdapter = FolderSongAdapter(requireActivity(), songs, fabPlay, mainViewModel)
                    // Attach an onClick listener to launch the current Folder full of Songs
                    rootView.findViewById<FloatingActionButton>(fab_detail).setOnClickListener {
                        // Check whether shuffle mode is currently on
                        if (MusicService.instance!!.player.shuffleModeEnabled) {
                            // Check if the current playing Songs were started from this Folder
                            if (MusicService.instance!!.playType == nameValue) {
                                // Turn shuffle mode off
                                MusicService.instance!!.player.shuffleModeEnabled = false
                                // Display a Toast
                                Toast.makeText(requireActivity(), getString(R.string.shuffle_off), Toast.LENGTH_SHORT).show()
                            } else {
                                // Display a Toast
                                Toast.makeText(requireActivity(), getString(R.string.shuffle_on), Toast.LENGTH_SHORT).show()
                                // Play this Folder's Songs from the start
                                MusicService.instance!!.playList(folder.songs, 0, nameValue)
                                // Turn shuffle mode on
                                MusicService.instance!!.player.shuffleModeEnabled = true
                            }
                        } else {
                            // Check if the current playing Songs were started from this Folder
                            if (MusicService.instance!!.playType == nameValue) {
                                // Display a Toast
                                Toast.makeText(requireActivity(), getString(R.string.shuffle_on), Toast.LENGTH_SHORT).show()
                                // Turn shuffle mode on
                                MusicService.instance!!.player.shuffleModeEnabled = true
                            } else {
                                // Display a Toast
                                Toast.makeText(requireActivity(), getString(R.string.shuffle_on), Toast.LENGTH_SHORT).show()
                                // Play this Folder's Songs from the start
                                MusicService.instance!!.playList(folder.songs, 0, nameValue)
                                // Turn shuffle mode on
                                MusicService.instance!!.player.shuffleModeEnabled = true
                            }
                        }
                    }
                    // Setup the RecyclerView
                    val songList: RecyclerView = rootView.findViewById(rv_song)
                    // Lets the RecyclerView skip resizing itself when item contents change.
                    songList.setHasFixedSize(true)
                    // Setup the RecyclerView's LayoutManager
                    songList.layoutManager = LinearLayoutManager(requireActivity())
                    // Setup the RecyclerView's adapter
                    songList.adapter = songAdapter
                }
            }
        }
        // This is the same view the base class made, now held in rootView; its header and list are
        // still empty at this point.
        return rootView
    }

    /**
     * The base class hook is left with no work of its own here.
     */
    override fun onViewDestroyed() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
