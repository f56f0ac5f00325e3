/*
 * Feeds six tab pages to a FragmentPagerAdapter. tabTitles and fragments are parallel lists, so
 * index i of one must match index i of the other, and getCount follows fragments.size alone. Each
 * fragment is created once with the adapter, and getItem returns that same instance.
 */
package app.adapters

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.ui.fragments.AlbumFragment
import app.ui.fragments.ArtistFragment
import app.ui.fragments.BaseMusicFragment
import app.ui.fragments.FolderFragment
import app.ui.fragments.GenresFragment
import app.ui.fragments.PlayListFragment
import app.ui.fragments.SongFragment
import best.audio.music.player.R

class TabsPagerAdapter(
    fm: FragmentManager,
    behavior: Int,
    val context: Context
) : FragmentPagerAdapter(fm, behavior) {


    /**
     * String resource ids, turned into text in getPageTitle with the given context.
     */
    val tabTitles: List<Int> = listOf(
        R.string.album_tab,
        R.string.songs_tab,
        R.string.artist_tab,
        R.string.genres_tab,
        R.string.playlist_tab,
        R.string.folder_tab
    )

    val fragments: List<BaseMusicFragment> = listOf(
        AlbumFragment(),
        SongFragment(),
        ArtistFragment(),
        GenresFragment(),
        PlayListFragment(),
        FolderFragment()
    )

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getPageTitle(position: Int): CharSequence = context.getString(tabTitles[position])

}
