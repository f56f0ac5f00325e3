/*
 * Shows the device's artists in a single-column list, built the same way as the album screen. The
 * activity-scoped view model lets a sort triggered in another fragment of the same activity reach
 * this list through artistsSorted. On each emission the artist data is pulled from the repository
 * singleton. Pulling down replays the layout animation without reloading anything.
 */
package app.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.resources.ViewIds
import app.adapters.ArtistAdapter
import app.playlist.sync.ReadAudioFromDeviceRepository
import app.sort.MusicViewModel
import com.l4digital.fastscroll.FastScroller
import com.lanradex.promusicplayer.ui.views.AnimRecyclerView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ArtistFragment : BaseMusicFragment() {
  private lateinit var rootView: View
  private val viewModel: MusicViewModel by createViewModelLazy(MusicViewModel::class, {
    requireActivity().viewModelStore
  }, {
    requireActivity().defaultViewModelProviderFactory
  })
  private var artistAdapter: ArtistAdapter? = null
  
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    rootView = super.onCreateView(inflater, container, savedInstanceState)!!
    val listView = rootView.findViewById<AnimRecyclerView>(ViewIds.rv_artist_list)
    listView.setHasFixedSize(true)
    listView.layoutManager = LinearLayoutManager(activity)
    artistAdapter = ArtistAdapter(requireActivity(), viewModel)
    listView.adapter = artistAdapter
    // fastScroller
    val fastScroller = rootView.findViewById<FastScroller>(ViewIds.fast_scroller)
    fastScroller.attachRecyclerView(rootView.findViewById<AnimRecyclerView>(ViewIds.rv_artist_list))
    // Any emission replaces the adapter's artists with the repository's current list and then
    // refreshes every row; the Boolean value is not read.
    viewModel.artistsSorted.observe(viewLifecycleOwner, Observer { isSorted ->
      artistAdapter?.apply {
        artists = ReadAudioFromDeviceRepository.getInstance().artists
      }

      artistAdapter?.notifyDataSetChanged()
    })
    rootView.findViewById<SwipeRefreshLayout>(ViewIds.artists_refresh).let { refreshLayout ->
      refreshLayout.setOnRefreshListener {
        rootView.findViewById<AnimRecyclerView>(ViewIds.rv_artist_list).runLayoutAnimation()
        // Scoped to the view's lifecycle, so the 300 ms delay is cancelled if the view is
        // destroyed first, and the refresh layout is not touched after that.
        viewLifecycleOwner.lifecycleScope.launch {
          delay(300)
          refreshLayout.isRefreshing = false
        }
      }
    }
    return rootView
  }
  
  override fun clearViews() {}
  
  override fun onDestroyView() {
    super.onDestroyView()
  }

  
}
