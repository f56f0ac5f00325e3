/*
 * Shows music genres in a two-column grid that reloads whenever the shared view model emits a new
 * genre sort. Each emission reads the genre list from the repository singleton and ignores the
 * emitted value. A swipe-to-refresh gesture only replays the grid animation and hides the spinner
 * after a short pause.
 */
package app.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapters.GenresAdapter
import app.playlist.sync.ReadAudioFromDeviceRepository
import app.resources.ViewIds
import app.sort.MusicViewModel
import com.l4digital.fastscroll.FastScroller
import com.lanradex.promusicplayer.ui.views.AnimRecyclerView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GenresFragment : BaseMusicFragment() {

    private var genreAdapter: GenresAdapter? = null
    private lateinit var rootView: View
    /**
     * Taken from the host activity, so sorting done elsewhere reaches this fragment through the
     * same instance.
     */
    val mainViewModel: MusicViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The base class inflates the layout, and all lookups below search inside this root; the
        // assertion throws if it returns null.
        rootView = super.onCreateView(inflater, container, savedInstanceState)!!

        rootView.findViewById<AnimRecyclerView>(ViewIds.rv_genres).setHasFixedSize(true)
        // Two spans give two genre cells per row.
        rootView.findViewById<AnimRecyclerView>(ViewIds.rv_genres).layoutManager = GridLayoutManager(activity, 2)
        genreAdapter = GenresAdapter(requireActivity(),  mainViewModel)
        rootView.findViewById<AnimRecyclerView>(ViewIds.rv_genres).adapter = genreAdapter
        rootView.findViewById<FastScroller>(ViewIds.fast_scroller).attachRecyclerView(rootView.findViewById<AnimRecyclerView>(ViewIds.rv_genres))
        // Tied to the view lifecycle, so updates stop once the view is destroyed.
        mainViewModel.genresSorted.observe(
            viewLifecycleOwner
        ) {
            genreAdapter?.genres = ReadAudioFromDeviceRepository.getInstance().genres
            // A full rebind follows, because the adapter's list is swapped rather than edited.
            genreAdapter?.notifyDataSetChanged()
        }

        rootView.findViewById<SwipeRefreshLayout>(ViewIds.genres_refresh).setOnRefreshListener {

            rootView!!.findViewById<AnimRecyclerView>(ViewIds.rv_genres).runLayoutAnimation()
            // If the view is destroyed within the 300 ms delay, the coroutine is cancelled before
            // it touches the spinner.
            viewLifecycleOwner.lifecycleScope.launch {
                delay(300)
                rootView!!.findViewById<SwipeRefreshLayout>(ViewIds.genres_refresh).setRefreshing(false)
            }

        }


        return rootView

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
