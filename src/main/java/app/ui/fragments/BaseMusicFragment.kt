/*
 * Supplies the layout for each music list fragment, chosen by its runtime type, and a cleanup hook
 * that runs when the view is torn down.
 */
package app.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import best.audio.music.player.R

open class BaseMusicFragment : Fragment() {

    // Each subclass gets its own layout; unknown subclasses get no view.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = when (this@BaseMusicFragment) {
        is SongFragment -> inflater.inflate(R.layout.fragment_song, container, false)
        is AlbumFragment -> inflater.inflate(R.layout.fragment_album, container, false)
        is ArtistFragment -> inflater.inflate(R.layout.fragment_artist, container, false)
        is GenresFragment -> inflater.inflate(R.layout.fragment_genres, container, false)
        is PlayListFragment -> inflater.inflate(R.layout.fragment_playlist, container, false)
        is FolderFragment -> inflater.inflate(R.layout.fragment_folder, container, false)
        else -> null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs on every view teardown, after the framework's own handling; the base body and both
        // shown overrides do nothing.
        clearViews()
    }

    protected open fun clearViews() {

    }
}
