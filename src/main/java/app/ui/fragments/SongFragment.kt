/*
 * Shows the song list once the activity-shared view model reports progress 1: it wires up the
 * recycler, adapter and fast scroller, then re-binds the adapter each time songsSorted emits. On
 * each emission it sets the empty-state text, marks the row matching the service's current song,
 * and plays the layout animation only when no service instance exists. Pull-to-refresh replays the
 * animation and clears the spinner after 300 ms. A view cache keyed by id is emptied in
 * onDestroyView through clearViews.
 */
package app.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapters.SongListAdapter
import app.resources.ViewIds
import app.sort.MusicViewModel
import com.l4digital.fastscroll.FastScroller
import com.lanradex.promusicplayer.service.MusicService
import com.lanradex.promusicplayer.ui.views.AnimRecyclerView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SongFragment : BaseMusicFragment() {

    /**
     * Scoped to the activity, so progress and sort state are shared with any other fragment of
     * that activity using the same model.
     */
    val mainViewModel: MusicViewModel by activityViewModels()
    var songAdapter: SongListAdapter? = null
    lateinit var rootView: View

    // Views looked up through the fragment's view, cached by id
    private val viewCache = HashMap<Int, View?>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // rootView is lateinit and must be assigned here, before any observer below reads it.
        rootView = super.onCreateView(inflater, container, savedInstanceState)!!

        mainViewModel.progress.observe(viewLifecycleOwner) {
            // Any progress value other than 1 leaves the progress bar showing and no adapter
            // attached.
            if (it == 1) {
                rootView.findViewById<AnimRecyclerView>(ViewIds.recycle_song_list).setHasFixedSize(true)
                rootView.findViewById<AnimRecyclerView>(ViewIds.recycle_song_list).layoutManager = LinearLayoutManager(requireActivity())
                rootView.findViewById<ProgressBar>(ViewIds.progress_fragment_song).visibility = View.GONE
                songAdapter = SongListAdapter(requireActivity(), mainViewModel)
                rootView.findViewById<AnimRecyclerView>(ViewIds.recycle_song_list).adapter = songAdapter
                rootView.findViewById<FastScroller>(ViewIds.fast_scroller).attachRecyclerView(
                    rootView.findViewById(
                        ViewIds.recycle_song_list
                    )
                )
                mainViewModel.songsSorted.observe(viewLifecycleOwner) {
                    // The list is read from getSongs rather than from the emitted value.
                    songAdapter?.songs = mainViewModel.getSongs()
                    // Hiding first means the text ends up visible only when the current list is
                    // empty.
                    rootView.findViewById<View>(ViewIds.tv_empty).visibility = View.GONE
                    if (mainViewModel.getSongs().isEmpty()) {
                        (viewCache.getOrPut(ViewIds.tv_empty) {
                            view?.findViewById<View>(ViewIds.tv_empty)
                        } as TextView).visibility = View.VISIBLE
                    }
                    // Linear search by id: if the playing song's id sits at index 3, selectedIndex
                    // becomes 3; with no match it keeps its previous value.
                    MusicService.instance?.currentSong?.value?.let { currentSong ->
                        val songs = mainViewModel.getSongs()
                        for (i in songs.indices) {
                            if (songs[i].id == currentSong.id) {
                                songAdapter?.selectedIndex = i
                                break
                            }
                        }
                    }
                    songAdapter?.notifyDataSetChanged()
                    if (MusicService.instance == null) {
                        rootView.findViewById<AnimRecyclerView>(ViewIds.recycle_song_list)
                            .scheduleLayoutAnimation()
                    }
                }
            }
        }

        rootView.findViewById<SwipeRefreshLayout>(ViewIds.songs_refresh).setOnRefreshListener {
            rootView.findViewById<AnimRecyclerView>(ViewIds.recycle_song_list).runLayoutAnimation()
            // Launched in the view's lifecycle scope, so the delayed reset is cancelled if the
            // view is destroyed first.
            viewLifecycleOwner.lifecycleScope.launch {
                delay(300)
                rootView.findViewById<SwipeRefreshLayout>(ViewIds.songs_refresh).isRefreshing =
                    false
            }
        }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    /**
     * Drops the cached view references so none outlive the destroyed view.
     */
    override fun clearViews() {
        viewCache.clear()
    }

}
