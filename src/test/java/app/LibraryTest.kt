/*
 * Checks that the media library is read from the media store, grouped, listed on each tab of
 * MainActivity's pager, sorted through the sort menu and refreshed by a pull. Tests start the app
 * on a copy of the sample songs, sometimes with one file removed or with file times set. They wait
 * until ReadAudioFromDeviceRepository's song list and all its groupings have been replaced by new
 * objects. Row texts are then read from each tab's RecyclerView through the fragment at that pager
 * position, polling until they match, because the lists fill in asynchronously. Sort choices are
 * checked both on screen and as preferences read back through PreferenceStore.
 */
package app

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.dialog.PermissionDeniedDialog
import app.playlist.sync.ReadAudioFromDeviceRepository
import app.prefs.PreferenceStore
import app.resources.ViewIds
import best.audio.music.player.R
import com.google.android.material.tabs.TabLayout
import com.lanradex.promusicplayer.ui.activitys.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    /**
     * A getter, so every use calls getInstance again instead of keeping one reference from
     * construction.
     */
    private val repo get() = ReadAudioFromDeviceRepository.getInstance()

    /**
     * The songs followed by the albums, artists, genres and folders, in a fixed order that start
     * zips against an earlier snapshot.
     */
    private fun lists() = listOf(repo.allTracks, repo.albums, repo.artists, repo.genres, repo.folders)

    /** Starts the app on [folder] and waits until this start's load has replaced the songs and all four groupings. */
    private fun start(folder: File): ActivityController<MainActivity> {
        // Snapshot taken before the start. The load counts as done only when each of the five
        // lists is a different object from this snapshot, so lists refilled in place would never
        // satisfy the wait.
        val before = lists()
        val controller = Harness.startMain(folder = folder)
        // waitFor gives false after 10 s, which fails the test here rather than in a later row
        // check.
        assertTrue(Harness.waitFor { lists().zip(before).all { (now, old) -> now !== old } })
        return controller
    }

    /** The sample songs without one file, so that groups differ in size. */
    private fun musicWithout(file: String) = Harness.musicCopy().also { assertTrue(File(it, file).delete()) }

    /**
     * Pager positions used below are 0 albums, 1 songs, 2 artists, 3 genres and 5 folders;
     * requireView throws if that fragment has no view yet.
     */
    private fun page(activity: MainActivity, page: Int) = activity.pagerAdapter!!.fragments[page].requireView()

    /** The texts of [ids] in each row of the list [listId] on tab [page], once they equal [expected] (or after 10 s). */
    private fun rows(activity: MainActivity, page: Int, listId: Int, vararg ids: Int, expected: List<String>): List<String> {
        val list = page(activity, page).findViewById<RecyclerView>(listId)
        // Reads every adapter position and joins the texts of ids with ' | '. A position with no
        // bound view holder gives 'null' for each id, so rows that are not laid out never match
        // expected.
        val read = {
            (0 until list.adapter!!.itemCount).map { i ->
                val row = list.findViewHolderForAdapterPosition(i)?.itemView
                ids.joinToString(" | ") { row?.findViewById<TextView>(it)?.text.toString() }
            }
        }
        // Idles 50 ms per pass so that the clock moves and new rows get bound. The texts are
        // returned even on timeout, so assertEquals shows what was actually there.
        Harness.waitFor { Harness.idle(50); read() == expected }
        return read()
    }

    private fun songs(activity: MainActivity, expected: List<String>) =
        rows(activity, 1, ViewIds.recycle_song_list, ViewIds.text_song_name, expected = expected)

    private fun albums(activity: MainActivity, expected: List<String>) =
        rows(activity, 0, ViewIds.recycle_album_list, ViewIds.tv_album_name, expected = expected)

    private fun artists(activity: MainActivity, expected: List<String>) =
        rows(activity, 2, ViewIds.rv_artist_list, ViewIds.tv_artist_name_art, expected = expected)

    private fun genres(activity: MainActivity, expected: List<String>) =
        rows(activity, 3, ViewIds.rv_genres, ViewIds.text_genres_name, expected = expected)

    @Test
    fun deniedStorageShowsAFixedDialogWhoseGrantAsksAgainAndAGrantLoadsTheLibrary() {
        val read = Manifest.permission.READ_EXTERNAL_STORAGE
        val activity = Harness.startMain(grant = false).get()
        // Without a grant, the first start asks for storage read only; lastRequestedPermission
        // holds the latest request made through the activity.
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(read), asked.requestedPermissions.toList())

        // A denial reported with request code 1, as the system would report it. The denied dialog
        // must appear and must stay open on back.
        activity.onRequestPermissionsResult(1, arrayOf(read), intArrayOf(PackageManager.PERMISSION_DENIED))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is PermissionDeniedDialog && dialog.isShowing)
        @Suppress("DEPRECATION") dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        // Grant dismisses the dialog and sends a new request, a different object from the first,
        // again with code 1 and the same permission.
        dialog.findViewById<View>(ViewIds.grant).performClick()
        assertFalse(dialog.isShowing)
        val askedAgain = shadowOf(activity).lastRequestedPermission
        assertNotSame(asked, askedAgain)
        assertEquals(1, askedAgain.requestCode)
        assertEquals(listOf(read), askedAgain.requestedPermissions.toList())

        // The permission is granted in the shadow as well as reported, so any later check of it
        // also passes; all four titles then list in name order.
        shadowOf(Harness.app()).grantPermissions(read)
        activity.onRequestPermissionsResult(1, arrayOf(read), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val titles = listOf("Low Tide", "Morning Light", "Night Drive", "Paper Boats")
        assertEquals(titles, songs(activity, titles))
    }

    @Test
    fun loadReadsTheSongsAndGroupsThemByAlbumArtistGenreAndFolder() {
        val activity = start(Harness.musicCopy()).get()
        assertEquals(1, activity.mainViewModel.progress.value)
        val songs = activity.mainViewModel.getSongs().associateBy { it.title }
        assertEquals(setOf("Low Tide", "Morning Light", "Night Drive", "Paper Boats"), songs.keys)
        val song = songs.getValue("Night Drive")
        // folderPath holds the song's folder name and genres its genre tag. uri is the external
        // audio content uri with the song id appended.
        assertEquals(listOf("City Lines", "Koji Brenner", "electronic", "Electronic"),
            listOf(song.albumName, song.artistName, song.folderPath, song.genres))
        assertEquals(android.content.ContentUris.withAppendedId(
            android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.id.toLong()), song.uri)
        // Two albums of two songs each. Each artist counts two songs, and folders group by their
        // lowercase directory names while genres keep their tags' capitals.
        assertEquals(mapOf("City Lines" to setOf("Night Drive", "Paper Boats"), "Quiet Rooms" to setOf("Low Tide", "Morning Light")),
            repo.albums.associate { it.albumName to it.songs.map { s -> s.title }.toSet() })
        assertEquals(mapOf("Ana Vale" to 2, "Koji Brenner" to 2), repo.artists.associate { it.artistName to it.songCount })
        assertEquals(mapOf("Ambient" to setOf("Low Tide", "Morning Light"), "Electronic" to setOf("Night Drive", "Paper Boats")),
            repo.genres.associate { it.name to it.songs.map { s -> s.title }.toSet() })
        assertEquals(mapOf("ambient" to 2, "electronic" to 2), repo.folders.associate { it.name to it.songs.size })
    }

    @Test
    fun songsTabListsTitleArtistAndTimeByNameAndTellsWhenTheLibraryIsEmpty() {
        // An empty temporary folder gives a library with no songs, so the Songs tab shows its
        // empty notice and no rows.
        var controller = Harness.startMain(folder = Files.createTempDirectory("empty").toFile())
        val empty = page(controller.get(), 1)
        assertTrue(Harness.waitFor { empty.findViewById<View>(ViewIds.tv_empty).isShown })
        assertEquals(0, empty.findViewById<RecyclerView>(ViewIds.recycle_song_list).adapter!!.itemCount)
        // The first activity is torn down before the second start in the same process, so the
        // second load must replace the empty result the repository still holds.
        controller.pause().stop().destroy()

        // songs arrive by the next start in the same process: the list shows them and the notice goes
        controller = start(Harness.musicCopy())
        // Each row shows title, artist and length as m:ss, in title order. start waits for new
        // lists, so the old empty lists cannot pass.
        val expected = listOf("Low Tide | Ana Vale | 0:15", "Morning Light | Ana Vale | 1:12",
            "Night Drive | Koji Brenner | 0:39", "Paper Boats | Koji Brenner | 0:11")
        assertEquals(expected, rows(controller.get(), 1, ViewIds.recycle_song_list,
            ViewIds.text_song_name, ViewIds.tv_artist_name, ViewIds.tv_song_time, expected = expected))
        // Once songs are listed, neither the progress view nor the empty notice stays shown.
        assertFalse(page(controller.get(), 1).findViewById<View>(ViewIds.progress_fragment_song).isShown)
        assertFalse(page(controller.get(), 1).findViewById<View>(ViewIds.tv_empty).isShown)
    }

    @Test
    fun albumArtistGenreAndFolderTabsShowOneEntryPerGroupWithItsSongCount() {
        // With one ambient song removed every grouping splits 2 to 1, so a wrong count shows up in
        // the rows.
        val activity = start(musicWithout("ambient/Low Tide.mp3")).get()
        val albums = listOf("City Lines | 2 songs", "Quiet Rooms | 1 songs")
        assertEquals(albums, rows(activity, 0, ViewIds.recycle_album_list, ViewIds.tv_album_name, ViewIds.tv_song_number, expected = albums))
        val artists = listOf("Ana Vale | 1 songs", "Koji Brenner | 2 songs")
        assertEquals(artists, rows(activity, 2, ViewIds.rv_artist_list, ViewIds.tv_artist_name_art, ViewIds.tv_song_number, expected = artists))
        val genres = listOf("Ambient | 1 songs", "Electronic | 2 songs")
        assertEquals(genres, rows(activity, 3, ViewIds.rv_genres, ViewIds.text_genres_name, ViewIds.tv_song_number, expected = genres))
        val folders = listOf("ambient | 1 songs", "electronic | 2 songs")
        // Folders sit at pager position 5 and are named after their directories.
        assertEquals(folders, rows(activity, 5, ViewIds.rv_folder, ViewIds.tv_folder_name, ViewIds.tv_song_number, expected = folders))
    }

    @Test
    fun sortMenuOffersEachTabsKeysAndReSortsAtOnceSavingTheChoice() {
        val folder = musicWithout("ambient/Low Tide.mp3")
        // date added follows the files' times: Paper Boats first, then Morning Light, then Night Drive
        listOf("electronic/Paper Boats.mp3", "ambient/Morning Light.mp3", "electronic/Night Drive.mp3")
            .forEachIndexed { i, f -> File(folder, f).setLastModified(1_600_000_000_000L + i * 100_000L) }
        val activity = start(folder).get()
        val tabs = activity.findViewById<TabLayout>(ViewIds.tabs)
        val sort = activity.findViewById<View>(ViewIds.img_sort)
        // The tab is selected before the click because the menu items depend on the current tab;
        // the latest popup must be showing.
        fun openMenu(tab: Int): android.widget.PopupMenu {
            tabs.getTabAt(tab)!!.select()
            sort.performClick()
            return ShadowPopupMenu.getLatestPopupMenu().also { assertTrue(shadowOf(it).isShowing) }
        }
        // Hidden items are dropped, so the check covers only what the user sees, in menu order.
        fun android.widget.PopupMenu.keys() = (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.itemId }
        // Calls the popup's click listener directly with the item, as a tap on that entry would.
        fun android.widget.PopupMenu.choose(id: Int) = shadowOf(this).onMenuItemClickListener.onMenuItemClick(menu.findItem(id))
        // Reads a saved sort preference as a string, with an empty default.
        fun pref(key: String) = PreferenceStore.getPreference(activity, key, "").toString()
        // The two direction items close every tab's menu.
        val order = listOf(R.id.ascending, R.id.sort_by_descending)

        var menu = openMenu(1)
        // The Songs tab offers name, album, artist and date added; choosing date added reorders
        // the list at once, oldest file first.
        assertEquals(listOf(R.id.sort_by_name, R.id.sort_by_album, R.id.sort_by_artist, R.id.date_added) + order, menu.keys())
        menu.choose(R.id.date_added)
        assertEquals(listOf("Paper Boats", "Morning Light", "Night Drive"), songs(activity, listOf("Paper Boats", "Morning Light", "Night Drive")))
        // Descending reverses that order. The key is saved under songFragment and the direction
        // under songOrder.
        openMenu(1).choose(R.id.sort_by_descending)
        assertEquals(listOf("Night Drive", "Morning Light", "Paper Boats"), songs(activity, listOf("Night Drive", "Morning Light", "Paper Boats")))
        assertEquals(listOf("dateAdded", "DESC"), listOf(pref("songFragment"), pref("songOrder")))

        menu = openMenu(0)
        // The Albums tab offers album, artist and track number; the track-number choice is saved
        // under albumFragment.
        assertEquals(listOf(R.id.sort_by_album, R.id.sort_by_artist, R.id.track_number) + order, menu.keys())
        menu.choose(R.id.track_number)
        assertEquals(listOf("Quiet Rooms", "City Lines"), albums(activity, listOf("Quiet Rooms", "City Lines")))
        assertEquals("trackNumber", pref("albumFragment"))

        menu = openMenu(2)
        // The Artists tab offers artist and track number, and the Genres tab offers only name;
        // their directions are saved under artistOrder and genresOrder.
        assertEquals(listOf(R.id.sort_by_artist, R.id.track_number) + order, menu.keys())
        menu.choose(R.id.sort_by_descending)
        assertEquals(listOf("Koji Brenner", "Ana Vale"), artists(activity, listOf("Koji Brenner", "Ana Vale")))
        assertEquals("DESC", pref("artistOrder"))

        menu = openMenu(3)
        assertEquals(listOf(R.id.sort_by_name) + order, menu.keys())
        menu.choose(R.id.sort_by_descending)
        assertEquals(listOf("Electronic", "Ambient"), genres(activity, listOf("Electronic", "Ambient")))
        assertEquals("DESC", pref("genresOrder"))

        // Tabs 4 and 5 offer no sorting: the sort button is hidden while they are selected.
        for (tab in listOf(4, 5)) {
            tabs.getTabAt(tab)!!.select()
            assertFalse(sort.isShown)
        }
    }

    @Test
    fun savedSortChoicesAreAppliedWhenTheAppStartsAgain() {
        val app = Harness.app()
        // Written before the start, so the first load must already apply them: songs by album,
        // albums by artist, artists by track number and genres descending.
        mapOf("songFragment" to "album", "albumFragment" to "artist", "artistFragment" to "trackNumber", "genresOrder" to "DESC")
            .forEach { (key, value) -> PreferenceStore.setPreference(app, key, value) }
        // Without Paper Boats, one album and one artist hold a single song, and Quiet Rooms holds
        // two.
        val activity = start(musicWithout("electronic/Paper Boats.mp3")).get()
        // by album: City Lines (Koji Brenner's) before Quiet Rooms (Ana Vale's)
        val byAlbum = listOf("Koji Brenner", "Ana Vale", "Ana Vale")
        assertEquals(byAlbum, rows(activity, 1, ViewIds.recycle_song_list, ViewIds.tv_artist_name, expected = byAlbum))
        // Albums ordered by artist put Quiet Rooms before City Lines, the reverse of their order
        // by name.
        assertEquals(listOf("Quiet Rooms", "City Lines"), albums(activity, listOf("Quiet Rooms", "City Lines")))
        assertEquals(listOf("Koji Brenner", "Ana Vale"), artists(activity, listOf("Koji Brenner", "Ana Vale")))
        assertEquals(listOf("Electronic", "Ambient"), genres(activity, listOf("Electronic", "Ambient")))
    }

    @Test
    fun pullToRefreshReplaysEachListAndStopsTheSpinnerWithoutReloading() {
        val activity = start(Harness.musicCopy()).get()
        // Snapshot of the loaded lists, compared by identity at the end to show that no refresh
        // reloaded the library.
        val loaded = lists()
        val tabs = listOf(Triple(0, ViewIds.albums_refresh, ViewIds.recycle_album_list),
            Triple(1, ViewIds.songs_refresh, ViewIds.recycle_song_list), Triple(2, ViewIds.artists_refresh, ViewIds.rv_artist_list),
            Triple(3, ViewIds.genres_refresh, ViewIds.rv_genres), Triple(5, ViewIds.folders_refresh, ViewIds.rv_folder))
        for ((tab, refreshId, listId) in tabs) {
            val swipe = page(activity, tab).findViewById<SwipeRefreshLayout>(refreshId)
            val list = page(activity, tab).findViewById<RecyclerView>(listId)
            // Each tab's list is waited for separately, because a page may bind its rows after the
            // repository is already full.
            Harness.waitFor { Harness.idle(50); list.adapter!!.itemCount > 0 }
            val count = list.adapter!!.itemCount
            var redrawn = false
            // Records a whole-data change notification, which the refresh listener must send.
            list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() { redrawn = true }
            })
            // what the widget does at the end of a pull: spinner on, then its listener
            swipe.isRefreshing = true
            (SwipeRefreshLayout::class.java.getDeclaredField("mListener").also { it.isAccessible = true }
                .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            // Checked with no idling in between, so the change notification must come from within
            // onRefresh itself.
            assertTrue(redrawn)
            // the spinner goes off by itself shortly after
            assertTrue(Harness.waitFor { Harness.idle(50); !swipe.isRefreshing })
            // The replay keeps the same number of items.
            assertEquals(count, list.adapter!!.itemCount)
        }
        lists().zip(loaded).forEach { (now, old) -> assertSame(old, now) }
    }
}
