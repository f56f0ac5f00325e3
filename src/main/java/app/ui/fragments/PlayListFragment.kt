/*
 * Builds the playlist screen: a last-played tile with one of six random backgrounds, a list of
 * stored playlists and a button that opens a create dialog. Playlists are read in a
 * lifecycle-bound coroutine, and each gets a background index from 1 to 6 in its order field, so
 * that no two neighbours share one. Only after that is the adapter filled and attached to the
 * RecyclerView. The activity-scoped view model is handed to the adapter, and the tile writes
 * selectedPlaylistId and a title into it before adding the detail fragment.
 */
package app.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton

import kotlinx.coroutines.launch

import java.util.Random

import best.audio.music.player.R

import app.adapters.PlaylistsAdapter
import app.dialog.CreatePlaylistDialog
import app.ui.detail.PlaylistDetailFragment
import app.sort.MusicViewModel

class PlayListFragment : BaseMusicFragment() {

    lateinit var rootView: View
    var adapter: PlaylistsAdapter? = null
    /**
     * Scoped to the activity, so the adapter and other fragments of that activity get the same
     * instance.
     */
    val mainViewModel by activityViewModels<MusicViewModel>()
    /**
     * Holds the most recent background index; the coroutine starts from the header's pick, so the
     * first playlist never matches the tile above it.
     */
    var randomBackground = 1
    var lastBackground = 1

    /**
     * Returns a uniform value from 1 to 6: nextInt(6) gives 0 to 5, and the when leaves each
     * shifted value unchanged.
     */
    fun pickRandomBackground(): Int{
        var newRandomBackground = Random().nextInt(6) + 1
        when (newRandomBackground) {
            1 -> newRandomBackground = 1
            2 -> newRandomBackground = 2
            3 -> newRandomBackground = 3
            4 -> newRandomBackground = 4
            5 -> newRandomBackground = 5
            else -> newRandomBackground = 6
        }
        return newRandomBackground
    }
  
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The base class inflates the layout, and its result is asserted non-null.
        rootView = super.onCreateView(inflater, container, savedInstanceState)!!
        adapter = PlaylistsAdapter(requireActivity(), mainViewModel)
      
        // Same 1 to 6 range as pickRandomBackground; values 1 to 5 map to bg_pl1 through bg_pl5,
        // and the else branch covers 6.
        randomBackground = Random().nextInt(6) + 1
        when (randomBackground) {
            1 -> rootView.findViewById<FrameLayout>(R.id.background_last_played).setBackgroundResource(R.drawable.bg_pl1)
            2 -> rootView.findViewById<FrameLayout>(R.id.background_last_played).setBackgroundResource(R.drawable.bg_pl2)
            3 -> rootView.findViewById<FrameLayout>(R.id.background_last_played).setBackgroundResource(R.drawable.bg_pl3)
            4 -> rootView.findViewById<FrameLayout>(R.id.background_last_played).setBackgroundResource(R.drawable.bg_pl4)
            5 -> rootView.findViewById<FrameLayout>(R.id.background_last_played).setBackgroundResource(R.drawable.bg_pl5)
            else -> rootView.findViewById<FrameLayout>(R.id.background_last_played).setBackgroundResource(R.drawable.bg_pl6)
        }
        lastBackground = randomBackground
        // The detail fragment is added on top of the container rather than replacing it, and the
        // back stack entry lets back remove it.
        rootView.findViewById<FrameLayout>(R.id.background_last_played).setOnClickListener{
            mainViewModel.selectedPlaylistId.value = "lastPlayed"
            mainViewModel.setPlaylistTitle("Last Played")
            requireActivity().supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.slide_out)
            .add(R.id.fragment_container, PlaylistDetailFragment() )
            .addToBackStack(null).commit()
        }

        lifecycleScope.launch {
            // Reads every playlist through the DAO's sync call; the list is bound only after each
            // entry has its background.
            val playlists = mainViewModel.database.playlistDao().getAllPlaylistSync().toMutableList()

            // Give each playlist a background that differs from the previous one
            for(p in playlists){
                var value: Int
                // Redraws until the value differs from the previous one; with previous 3, a draw
                // of 3 repeats and 5 is kept, so consecutive playlists never share an index.
                do {
                    value = pickRandomBackground()
                }while(randomBackground == value)
                randomBackground = value
                p.order = randomBackground
            }
            adapter!!.playlists = playlists
            val recyclerView = rootView.findViewById<RecyclerView>(R.id.rv_playlist)
            recyclerView.setHasFixedSize(true)
            recyclerView.layoutManager = LinearLayoutManager(requireActivity())
            recyclerView.adapter = adapter
            adapter!!.notifyDataSetChanged()
        }
        val addPlaylist: FloatingActionButton = rootView.findViewById(R.id.add_playlist)
        // The fragment is passed along with the activity, and the window is widened to full width
        // only after show.
        addPlaylist.setOnClickListener{ val dialog = CreatePlaylistDialog(requireActivity(),this)
            dialog.show()
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return rootView
    }


    override fun clearViews() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
