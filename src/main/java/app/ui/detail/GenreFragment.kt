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
import app.adapters.GenreListAdapter
import app.library.model.SongFolder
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
 * Detail screen for one genre, picked by name from the shared view model's subtitle value. The
 * header image is picked by the selected list position.
 */
class GenreFragment : BaseDetailFragment() {

     private var songAdapter: GenreListAdapter? = null

    /**
     * Shared with the activity, so the genre name and position set on another screen reach this
     * one.
     */
    override val mainViewModel: MusicViewModel by activityViewModels()

   override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
       val rootView = super.onCreateView(inflater, container, savedInstanceState)!!
       // Only once selectedGenreName emits are the header and list filled. Updates stop when this
       // fragment's view is destroyed, and each new value rebuilds the adapter and button
       // listener.
       mainViewModel.selectedGenreName.observe(viewLifecycleOwner){
           // Must be a String, or the cast throws. It is also the play type handed to
           // MusicService.
           val nameValue = it as String
           // Get a reference to the one object that owns all extracted / read music
           val repository = ReadAudioFromDeviceRepository.getInstance()
           // Get an iterator with access to each item
           val genresIterator = repository.genres.iterator()
           var genre: SongFolder
           var found = false
           // Stops at the first genre that has songs and this name, so genre keeps that match for
           // the play button. With no match, the screen stays unfilled.
           while (genresIterator.hasNext() && !found) {
               genre = genresIterator.next()
               if (genre.songs.isNotEmpty() && genre.name == nameValue) {
                   found = true
                   // This is the list position, not a genre id. It only picks the header image.
                   val genrePosition = mainViewModel.selectedPosition
                   val genreName = genre.name
                   rootView.findViewById<CollapsingToolbarLayout>(collapsedAppBar).title = genreName
                   val imgPoster = rootView.findViewById<ImageView>(img_intro)
                   // Clips the header image to its background's outline.
                   imgPoster.clipToOutline = true

                   // Pick one of seven header images, cycling by position
                   if (genrePosition == 0 || genrePosition == 7 || genrePosition == 14|| genrePosition == 21 || genrePosition == 28 || genrePosition == 35){
                       // For positions 0 to 41 the branches match genrePosition % 7 to genres01 through
                       // genres07. For example, position 15 gives 15 % 7 = 1, so genres02. The
                       // sets do not overlap, so at most one load runs. These loads are tied to
                       // the activity's lifecycle, not the fragment's.
                       Glide.with(requireActivity())
                           .load(R.drawable.genres01)
                           .into(imgPoster)
                   }

                   if (genrePosition == 1 || genrePosition == 8 || genrePosition == 15 || genrePosition == 22 || genrePosition == 29 || genrePosition == 36){
                       Glide.with(requireActivity())
                           .load(R.drawable.genres02)
                           .into(imgPoster)
                   }

                   if (genrePosition == 2 || genrePosition == 9 || genrePosition == 16 || genrePosition == 23 || genrePosition == 30 || genrePosition == 37){
                       Glide.with(requireActivity())
                           .load(R.drawable.genres03)
                           .into(imgPoster)
                   }

                   if (genrePosition == 3 || genrePosition == 10 || genrePosition == 17 || genrePosition == 24 || genrePosition == 31 || genrePosition == 38){
                       Glide.with(requireActivity())
                           .load(R.drawable.genres04)
                           .into(imgPoster)
                   }

                   if (genrePosition == 4 || genrePosition == 11 || genrePosition == 18 || genrePosition == 25 || genrePosition == 32 || genrePosition == 39){
                       Glide.with(requireActivity())
                           .load(R.drawable.genres05)
                           .into(imgPoster)
                   }

                   if (genrePosition == 5 || genrePosition == 12 || genrePosition == 19 || genrePosition == 26 || genrePosition == 33 || genrePosition == 40){
                       Glide.with(requireActivity())
                           .load(R.drawable.genres06)
                           .into(imgPoster)
                   }

                   if (genrePosition == 6 || genrePosition == 13 || genrePosition == 20 || genrePosition == 27 || genrePosition == 34 || genrePosition == 41){
                       Glide.with(requireActivity())
                           .load(R.drawable.genres07)
                           .into(imgPoster)
                   }

                   // Above 41 the cycle stops. Position 45 loads genres01, not genres04 as 45 % 7
                   // = 3 would. A negative position matches no branch and loads no image.
                   if (genrePosition > 41){
                       Glide.with(requireActivity())
                           .load(R.drawable.genres01)
                           .into(imgPoster)
                   }

                   // The play button toggles shuffle. If shuffle is on and this genre is already
                   // playing, it only turns shuffle off. Otherwise it turns shuffle on, first
                   // restarting this genre's songs at index 0 when a different play type is
                   // active. MusicService.instance must be set when tapped, or !! throws.
                   val songs = genre.songs
                   // Get a reference to the FloatingActionButton that will launch the current Genre full of Songs
                   val fabPlay: FloatingActionButton = rootView.findViewById(fab_detail)
                   // Setup the RecyclerView's adapter
                   songAdapter = GenreListAdapter(requireActivity(), songs, fabPlay, mainViewModel)
                   // Attach an onClick listener to launch the current Genre full of Songs
                   rootView.findViewById<FloatingActionButton>(fab_detail).setOnClickListener {
                       // Check whether shuffle mode is currently on
                       if (MusicService.instance!!.player.shuffleModeEnabled) {
                           // Check if the current playing Songs were started from this Genre
                           if (MusicService.instance!!.playType == nameValue) {
                               // Turn shuffle mode off
                               MusicService.instance!!.player.shuffleModeEnabled = false
                               // Display a Toast
                               Toast.makeText(requireActivity(), getString(R.string.shuffle_off), Toast.LENGTH_SHORT).show()
                           } else {
                               // Display a Toast
                               Toast.makeText(requireActivity(), getString(R.string.shuffle_on), Toast.LENGTH_SHORT).show()
                               // Play this Genre's Songs from the start
                               MusicService.instance!!.playList(genre.songs, 0, nameValue)
                               // Turn shuffle mode on
                               MusicService.instance!!.player.shuffleModeEnabled = true
                           }
                       } else {
                           // Check if the current playing Songs were started from this Genre
                           if (MusicService.instance!!.playType == nameValue) {
                               // Display a Toast
                               Toast.makeText(requireActivity(), getString(R.string.shuffle_on), Toast.LENGTH_SHORT).show()
                               // Turn shuffle mode on
                               MusicService.instance!!.player.shuffleModeEnabled = true
                           } else {
                               // Display a Toast
                               Toast.makeText(requireActivity(), getString(R.string.shuffle_on), Toast.LENGTH_SHORT).show()
                               // Play this Genre's Songs from the start
                               MusicService.instance!!.playList(genre.songs, 0, nameValue)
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
        return rootView
    }

    override fun onViewDestroyed() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
