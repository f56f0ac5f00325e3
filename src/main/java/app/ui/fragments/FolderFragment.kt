/*
 * Shows the device's audio folders in a vertical list that reloads whenever the shared view model
 * emits a new sort. Each emission reads the folder list from the repository singleton and ignores
 * the emitted value. A swipe-to-refresh gesture only replays the list animation, then hides the
 * spinner.
 */
package app.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapters.FolderAdapter
import app.playlist.sync.ReadAudioFromDeviceRepository
import app.resources.ViewIds
import app.sort.MusicViewModel
import com.l4digital.fastscroll.FastScroller
import com.lanradex.promusicplayer.ui.views.AnimRecyclerView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FolderFragment : BaseMusicFragment() {

    private var folderAdapter: FolderAdapter? = null
    private lateinit var rootView: View
    /**
     * Scoped to the host activity, so sibling fragments share the same instance and its sort
     * signals.
     */
    val mainViewModel by activityViewModels<MusicViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base class inflates the layout, and every lookup below searches inside this root;
        // the assertion throws if it returns null.
        rootView = super.onCreateView(inflater, container, savedInstanceState)!!
        rootView.findViewById<AnimRecyclerView>(ViewIds.rv_folder).setHasFixedSize(true)
        rootView.findViewById<AnimRecyclerView>(ViewIds.rv_folder).layoutManager = LinearLayoutManager(activity)
        folderAdapter = FolderAdapter(requireActivity(),   mainViewModel)
        rootView.findViewById<AnimRecyclerView>(ViewIds.rv_folder).adapter = folderAdapter
        rootView.findViewById<FastScroller>(ViewIds.fast_scroller)
            .attachRecyclerView(rootView.findViewById<AnimRecyclerView>(ViewIds.rv_folder))
        // Bound to the view lifecycle, so the observer stops when the view is destroyed.
        mainViewModel.foldersSorted.observe(
            viewLifecycleOwner
        ) {
            folderAdapter?.folders = ReadAudioFromDeviceRepository.getInstance().folders
            // The whole list is rebound because the folder list is replaced as a whole.
            folderAdapter?.notifyDataSetChanged()
        }
        rootView.findViewById<SwipeRefreshLayout>(ViewIds.folders_refresh).setOnRefreshListener {
            rootView!!.findViewById<AnimRecyclerView>(ViewIds.rv_folder).runLayoutAnimation()
            // The view lifecycle scope cancels the delayed call if the view is destroyed during
            // the 300 ms wait.
            viewLifecycleOwner.lifecycleScope.launch {
                delay(300)
                rootView!!.findViewById<SwipeRefreshLayout>(ViewIds.folders_refresh).setRefreshing(false)
            }
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
