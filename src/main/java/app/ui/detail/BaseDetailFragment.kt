/*
 * Provides the shared detail layout and the detailShown flag for the detail screens that extend
 * it. onCreateView inflates fragment_base_detail, styles the background, toolbar and collapsing
 * app bar, and sets detailShown. onResume sets the flag again, and onPause clears it.
 * onDestroyView calls the onViewDestroyed hook after the view is gone.
 */
package app.ui.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import best.audio.music.player.R
import app.ads.ui.AppResources
import app.resources.ViewIds
import app.sort.MusicViewModel

/**
 * Subclasses call super.onCreateView to get this styled root view and then fill it.
 */
open class BaseDetailFragment : Fragment() {
    private val mainViewModelLazy: MusicViewModel by activityViewModels()

    /**
     * Open so that a subclass can supply its own view model. The flag updates below go through
     * this getter rather than the private field.
     */
    open val mainViewModel: MusicViewModel get() = mainViewModelLazy

    override fun onResume() {
        super.onResume()
        // detailShown is true from view creation and while resumed. It is cleared in onPause
        // before super runs.
        mainViewModel.detailShown = true
    }

    override fun onPause() {
        mainViewModel.detailShown = false
        super.onPause()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        val rootView = inflater.inflate(R.layout.fragment_base_detail, container, false)
        mainViewModel.detailShown = true
        rootView.findViewById<LinearLayout>(ViewIds.fragment_box).setBackgroundResource(AppResources.backgroundDrawable)
        rootView.findViewById<Toolbar>(ViewIds.toolbar).apply {
            setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
        }
        rootView.findViewById<Toolbar>(ViewIds.toolbar).setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }
        // A null outline provider gives the app bar no outline, so it casts no elevation shadow.
        rootView.findViewById<AppBarLayout>(ViewIds.app_bar_layout).outlineProvider = null
        rootView.findViewById<CollapsingToolbarLayout>(ViewIds.collapsedAppBar)
            .setExpandedTitleColor(ContextCompat.getColor(requireActivity(), R.color.white))
        rootView.findViewById<CollapsingToolbarLayout>(ViewIds.collapsedAppBar)
            .setCollapsedTitleTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
        return rootView

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super, so a subclass's cleanup happens once the view is already destroyed.
        onViewDestroyed()

    }

    open fun onViewDestroyed() {

    }
}
