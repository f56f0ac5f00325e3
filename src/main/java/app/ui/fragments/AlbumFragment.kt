/*
 * Shows the device's albums in a two-column grid that redraws whenever the shared view model
 * reports a new album ordering. The view model comes from the activity's store, so other fragments
 * of the same activity get the same instance, and a sort done elsewhere reaches this list through
 * the albumsSorted observer. The album data itself is read from the repository singleton, not from
 * the view model. Swipe-to-refresh only replays the list's layout animation and then hides the
 * spinner.
 */
package app.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.resources.ViewIds
import app.adapters.AlbumAdapter
import app.playlist.sync.ReadAudioFromDeviceRepository
import app.sort.MusicViewModel
import com.l4digital.fastscroll.FastScroller
import com.lanradex.promusicplayer.ui.views.AnimRecyclerView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AlbumFragment : BaseMusicFragment() {
  private lateinit var rootView: View
  private val viewModel: MusicViewModel by createViewModelLazy(MusicViewModel::class, {
    requireActivity().viewModelStore
  }, {
    requireActivity().defaultViewModelProviderFactory
  })
  private var albumAdapter: AlbumAdapter? = null
  
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    // The base class inflates fragment_album for this type; the non-null assertion throws if that
    // ever returned null.
    rootView = super.onCreateView(inflater, container, savedInstanceState)!!
    val listView = rootView.findViewById<AnimRecyclerView>(ViewIds.recycle_album_list)
    listView.setHasFixedSize(true)
    listView.layoutManager = GridLayoutManager(activity, 2)
    albumAdapter = AlbumAdapter(requireActivity(), viewModel)
    listView.adapter = albumAdapter
    // fastScroller
    val fastScroller = rootView.findViewById<FastScroller>(ViewIds.fast_scroller)
    fastScroller.attachRecyclerView(rootView.findViewById<AnimRecyclerView>(ViewIds.recycle_album_list))
    
    
    
    // The emitted flag is ignored: every emission, true or false, reloads the whole album list
    // from the repository and redraws all rows.
    viewModel.albumsSorted.observe(viewLifecycleOwner, Observer { isSorted ->
      albumAdapter?.apply {
        albums = ReadAudioFromDeviceRepository.getInstance().albums
      }
      
      albumAdapter?.notifyDataSetChanged()
    })
    
    rootView.findViewById<SwipeRefreshLayout>(ViewIds.albums_refresh).let { refreshLayout ->
      refreshLayout.setOnRefreshListener {
        rootView.findViewById<AnimRecyclerView>(ViewIds.recycle_album_list).runLayoutAnimation()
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
