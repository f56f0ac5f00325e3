/*
 * Robolectric tests that drive the playlist screens through their real views and then check both
 * what the screen shows and what the Room database holds. Every test first calls playlistsTab,
 * which starts MainActivity, waits for the four device tracks and switches the pager to the
 * playlist fragment. The helpers then create playlists through the name dialog, insert song rows
 * straight through the DAO and read the rows back with synchronous DAO calls inside runBlocking.
 * The database singleton is closed and cleared before and after each test, so every test opens the
 * file afresh, and the player is stopped at the end.
 */
package app

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import androidx.viewpager.widget.ViewPager
import app.playlist.db.PlaylistSongEntity
import app.playlist.sync.ReadAudioFromDeviceRepository
import app.resources.ViewIds
import app.ui.detail.PlaylistDetailFragment
import app.ui.fragments.PlayListFragment
import best.audio.music.player.R
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.lanradex.promusicplayer.repository.db.PlaylistSongDatabase
import com.lanradex.promusicplayer.service.MusicService
import com.lanradex.promusicplayer.ui.activitys.AddSongToPlayListActivity
import com.lanradex.promusicplayer.ui.activitys.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CountDownLatch

/** Playlists kept in the Room database: create, add songs, open, remove, delete, and Last Played. */
@RunWith(RobolectricTestRunner::class)
class PlaylistTest {
    /**
     * Returns whatever instance getDatabase holds; after closeDatabase has cleared it, the first
     * call opens a new one on the same file.
     */
    private fun db() = PlaylistSongDatabase.getDatabase(Harness.app())
    /**
     * The !! throws if the service has not started yet, so this may only be used after
     * playlistsTab.
     */
    private fun service() = MusicService.instance!!
    private fun tracks() = ReadAudioFromDeviceRepository.getInstance().allTracks
    /**
     * first throws if no track has that title, so a wrong title fails the test at once rather than
     * matching nothing.
     */
    private fun id(title: String) = tracks().first { it.title == title }.id

    /** Each test opens the database file of its own app. */
    @Before
    fun fresh() = closeDatabase()

    /** Playback stops, so no history row comes in late. */
    @After
    fun stop() {
        // The ?. lets this run even when a test failed before the service started.
        MusicService.instance?.player?.stop()
        closeDatabase()
    }

    /** What ending the process does: the open database instance goes, the file stays. */
    private fun closeDatabase() {
        // Reflection reads the private static field "instance"; closing it and then setting it to
        // null makes the next getDatabase build a new instance, as a restarted process would.
        PlaylistSongDatabase::class.java.getDeclaredField("instance").run {
            isAccessible = true
            (get(null) as PlaylistSongDatabase?)?.close()
            set(null, null)
        }
    }

    /**
     * Kept so that a test can pause, stop and destroy the activity to act out a restart.
     */
    private var running: org.robolectric.android.controller.ActivityController<MainActivity>? = null

    /** Starts the app and shows the Playlists tab once it has loaded. */
    private fun playlistsTab(): Pair<MainActivity, PlayListFragment> {
        running = Harness.startMain()
        val a = running!!.get()
        // The expected lists in the tests use the titles of exactly these four tracks.
        assertTrue(Harness.waitFor { tracks().size == 4 })
        // Page 4 and fragments[4] must name the same tab; if the pager order changes, both indexes
        // change together.
        a.findViewById<ViewPager>(ViewIds.pager).currentItem = 4
        val tab = a.pagerAdapter!!.fragments[4] as PlayListFragment
        // The adapter is only set once the playlists have loaded; before that, rows would count
        // zero items.
        assertTrue(Harness.waitFor { list(tab).adapter != null })
        return a to tab
    }

    private fun list(tab: PlayListFragment) = tab.rootView.findViewById<RecyclerView>(R.id.rv_playlist)

    /** The text of view [id] in each row of the list, scrolled into view one by one. */
    private fun rows(rv: RecyclerView, id: Int): List<String> = (0 until (rv.adapter?.itemCount ?: 0)).map {
        // Scrolling first makes the row's holder bound; findViewHolderForAdapterPosition returns
        // null for a row that has no holder, and the !! would throw.
        rv.scrollToPosition(it)
        Harness.idle(20)
        rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(id).text.toString()
    }

    private fun row(rv: RecyclerView, id: Int, text: String) =
        rv.findViewHolderForAdapterPosition(rows(rv, id).indexOf(text))!!.itemView

    /**
     * Always works on the most recently shown dialog and returns it, so the caller can check
     * whether Done closed it.
     */
    private fun typeAndDone(name: String) = ShadowDialog.getLatestDialog().run {
        findViewById<EditText>(ViewIds.edit_pl_name).setText(name)
        findViewById<View>(ViewIds.edit_done).performClick()
        this
    }

    /** Creates a playlist through the dialog, waits until it is stored, and gives its id. */
    private fun create(tab: PlayListFragment, name: String): String {
        tab.rootView.findViewById<View>(R.id.add_playlist).performClick()
        typeAndDone(name)
        // The new playlist is taken to be the adapter's last item; its name field holds the id,
        // while the name typed by the user is kept in description (see savedNames).
        val id = tab.adapter!!.playlists.last().name
        assertTrue(Harness.waitFor { savedNames().contains(name) })
        // Waiting 1100 ms, longer than one second, keeps two creates in the same test from getting
        // the same id.
        Harness.waitFor(1100) { false } // the id is the wall-clock time to the second
        return id
    }

    /**
     * Bypasses the add-songs screen; the rows go in the order of titles, which is the order the
     * tests later expect on screen.
     */
    private fun addRows(playlistId: String, vararg titles: String) =
        runBlocking { db().playlistSongDao().insertAll(titles.map { PlaylistSongEntity(null, playlistId, id(it)) }) }

    private fun savedNames() = runBlocking { db().playlistDao().getAllPlaylistSync().map { it.description } }
    private fun savedSongs(playlistId: String) = runBlocking {
        // Maps each stored song id back to its title through the device tracks, keeping the order
        // the DAO returns.
        db().playlistSongDao().getPlaylistSongs(playlistId).map { s -> tracks().first { it.id == s.songId }.title }
    }

    private fun open(a: MainActivity, tab: PlayListFragment, name: String): PlaylistDetailFragment {
        row(list(tab), ViewIds.tv_pl_name, name).findViewById<View>(ViewIds.tv_pl_name).performClick()
        // Gives the fragment transaction time to commit before the container is looked up.
        Harness.idle(500)
        val detail = a.supportFragmentManager.findFragmentById(R.id.fragment_container) as PlaylistDetailFragment
        assertTrue(Harness.waitFor { detail.adapter != null })
        return detail
    }

    private fun songRows(detail: PlaylistDetailFragment) = rows(detail.rootView.findViewById(ViewIds.rv_song), ViewIds.text_song_name)

    /**
     * Opens the popup from [view] and fires the item with id delete_playlist through the shadow's
     * listener; the menus of song rows and of playlists are both driven with this one id.
     */
    private fun menuItemOf(view: View) {
        view.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.delete_playlist))
    }

    @Test
    fun createPlaylistRefusesAnEmptyNameAndKeepsItAfterARestart() {
        val (_, tab) = playlistsTab()
        tab.rootView.findViewById<View>(R.id.add_playlist).performClick()
        // An empty name leaves the dialog open and adds no row.
        val dialog = typeAndDone("")
        assertTrue(dialog.isShowing)
        assertEquals(listOf<String>(), rows(list(tab), ViewIds.tv_pl_name))

        // The same dialog is used again after the refusal.
        typeAndDone("Road")
        assertFalse(dialog.isShowing)
        assertEquals(listOf("Road"), rows(list(tab), ViewIds.tv_pl_name))
        assertTrue(Harness.waitFor { savedNames() == listOf("Road") })

        // Acts out a restart: the activity is destroyed and the database instance dropped, so the
        // name can only come back from the file.
        running!!.pause().stop().destroy()
        closeDatabase()
        val (_, again) = playlistsTab()
        assertTrue(Harness.waitFor { rows(list(again), ViewIds.tv_pl_name) == listOf("Road") })
    }

    @Test
    fun addSongsSavesTheCheckedSongsInCheckOrderAndLeavesOutThoseAlreadyThere() {
        val (a, tab) = playlistsTab()
        val id = create(tab, "Road")
        addRows(id, "Morning Light")
        val detail = open(a, tab, "Road")
        // The button starts the add-songs activity by intent; Robolectric records the intent, and
        // the test builds that activity from it.
        detail.rootView.findViewById<View>(ViewIds.fab_add_song).performClick()
        val add = Robolectric.buildActivity(AddSongToPlayListActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        val choices = add.findViewById<RecyclerView>(ViewIds.rv_add_to_playlist)
        // Morning Light is already in the playlist and so is not offered.
        assertEquals(listOf("Low Tide", "Night Drive", "Paper Boats"), rows(choices, ViewIds.text_song_name))

        // With nothing checked, a toast appears and the screen stays open.
        add.findViewById<View>(ViewIds.btn_add_songs).performClick()
        assertEquals(add.getString(R.string.no_song_selected), ShadowToast.getTextOfLatestToast())
        assertFalse(add.isFinishing)

        // The songs are checked in a different order from the list; the saved order follows the
        // check order, after the song that was already there.
        for (title in listOf("Paper Boats", "Low Tide", "Night Drive"))
            row(choices, ViewIds.text_song_name, title).findViewById<View>(ViewIds.checkbox_song).performClick()
        add.findViewById<View>(ViewIds.btn_add_songs).performClick()
        assertTrue(add.isFinishing)
        val expected = listOf("Morning Light", "Paper Boats", "Low Tide", "Night Drive")
        assertTrue(Harness.waitFor { savedSongs(id) == expected })
        assertTrue(Harness.waitFor { songRows(detail) == expected })
    }

    @Test
    fun openPlaylistListsItsSongsInTheOrderAddedAndATapPlaysFromThatSong() {
        val (a, tab) = playlistsTab()
        val id = create(tab, "Road")
        addRows(id, "Night Drive", "Low Tide", "Paper Boats")
        val detail = open(a, tab, "Road")
        assertEquals("Road", detail.rootView.findViewById<CollapsingToolbarLayout>(ViewIds.collapsedAppBar).title)
        assertEquals(listOf("Night Drive", "Low Tide", "Paper Boats"), songRows(detail))

        // Tapping the second row queues the whole playlist, sets playType to the playlist id and
        // starts at window index 1.
        row(detail.rootView.findViewById(ViewIds.rv_song), ViewIds.text_song_name, "Low Tide").performClick()
        assertEquals(id, service().playType)
        assertEquals(listOf("Night Drive", "Low Tide", "Paper Boats"), service().songs.map { it.title })
        assertEquals(1, service().player.currentWindowIndex)
        // Play history is stored as playlist rows under the fixed id "lastPlayed".
        assertTrue(Harness.waitFor { savedSongs("lastPlayed") == listOf("Low Tide", "Paper Boats") })

        // another playlist opened in its place while this screen still loads the new id: the database answers
        // only once this screen's view has gone
        create(tab, "Home")
        // Uncaught exceptions on this thread are collected in crashes instead of ending the run.
        val crashes = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        thread.setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        val gate = CountDownLatch(1)
        ArchTaskExecutor.getInstance().setDelegate(object : DefaultTaskExecutor() {
            // Each disk task blocks its worker on the latch, so no Room query can answer until
            // countDown releases them all.
            override fun executeOnDiskIO(runnable: Runnable) = super.executeOnDiskIO { gate.await(); runnable.run() }
        })
        row(list(tab), ViewIds.tv_pl_name, "Home").findViewById<View>(ViewIds.tv_pl_name).performClick()
        Harness.idle(500)
        gate.countDown()
        // Passing null restores the default executor, so later queries are not held.
        ArchTaskExecutor.getInstance().setDelegate(null)
        val other = a.supportFragmentManager.findFragmentById(R.id.fragment_container) as PlaylistDetailFragment
        assertTrue(Harness.waitFor { other.adapter != null })
        // The old handler is put back before the asserts.
        thread.uncaughtExceptionHandler = handler
        assertEquals(listOf<Throwable>(), crashes)
        // The newly opened playlist has no songs, so the empty text shows.
        assertEquals(listOf<String>(), songRows(other))
        assertEquals(View.VISIBLE, other.rootView.findViewById<View>(ViewIds.tv_empty).visibility)
    }

    @Test
    fun removeASongAndDeleteAPlaylistTakeTheRowsFromTheDatabaseAndTheScreen() {
        val (a, tab) = playlistsTab()
        val road = create(tab, "Road")
        create(tab, "Home")
        addRows(road, "Night Drive", "Low Tide", "Paper Boats", "Morning Light")
        val detail = open(a, tab, "Road")
        val songs = detail.rootView.findViewById<RecyclerView>(ViewIds.rv_song)
        // Removing a song before anything has played only changes the playlist.
        menuItemOf(row(songs, ViewIds.text_song_name, "Morning Light").findViewById(ViewIds.img_options))
        Harness.idle(100) // before anything has played
        assertEquals(listOf("Night Drive", "Low Tide", "Paper Boats"), songRows(detail))
        row(songs, ViewIds.text_song_name, "Paper Boats").performClick()
        assertTrue(Harness.waitFor { service().currentSong.value?.title == "Paper Boats" })

        menuItemOf(row(songs, ViewIds.text_song_name, "Paper Boats").findViewById(ViewIds.img_options))
        // Deleting the song that is playing is refused with the can_not_delete toast.
        assertEquals(a.getString(R.string.can_not_delete), ShadowToast.getTextOfLatestToast())
        menuItemOf(row(songs, ViewIds.text_song_name, "Night Drive").findViewById(ViewIds.img_options))
        assertEquals(listOf("Low Tide", "Paper Boats"), songRows(detail))
        // Removing a song from the playing playlist also shrinks the service's song list and the
        // player's source.
        assertEquals(listOf("Low Tide", "Paper Boats"), service().songs.map { it.title })
        assertEquals(2, service().playlistSource!!.size)
        assertTrue(Harness.waitFor { savedSongs(road) == listOf("Low Tide", "Paper Boats") })

        // Back returns to the list of playlists.
        a.onBackPressed()
        Harness.idle(500)
        menuItemOf(row(list(tab), ViewIds.tv_pl_name, "Road").findViewById(ViewIds.img_pl_options))
        assertEquals(listOf("Home"), rows(list(tab), ViewIds.tv_pl_name))
        // Deleting a playlist also removes its song rows.
        assertTrue(Harness.waitFor { savedNames() == listOf("Home") && savedSongs(road).isEmpty() })
    }

    @Test
    fun lastPlayedShowsThePlayedSongsNewestFirstAndAnotherPlaylistInItsPlaceCanBeAddedTo() {
        val (a, tab) = playlistsTab()
        val road = create(tab, "Road")
        val two = tracks().filter { it.title == "Night Drive" || it.title == "Low Tide" }
        service().playList(two, 0, 1)
        // The history holds the two tracks in the order they played, while the screen below shows
        // them reversed, newest first.
        assertTrue(Harness.waitFor { savedSongs("lastPlayed") == two.map { it.title } })

        tab.rootView.findViewById<View>(R.id.background_last_played).performClick()
        Harness.idle(500)
        val detail = a.supportFragmentManager.findFragmentById(R.id.fragment_container) as PlaylistDetailFragment
        assertTrue(Harness.waitFor { detail.adapter != null })
        assertEquals("Last Played", detail.rootView.findViewById<CollapsingToolbarLayout>(ViewIds.collapsedAppBar).title)
        assertEquals(two.reversed().map { it.title }, songRows(detail))
        // The add button is hidden for Last Played.
        assertEquals(View.GONE, detail.rootView.findViewById<View>(ViewIds.fab_add_song).visibility)

        // Changing the selected id on the same fragment reloads the list for that playlist and
        // shows the add button again.
        detail.mainViewModel.selectedPlaylistId.value = road
        assertTrue(Harness.waitFor { detail.adapter!!.itemCount == 0 })
        assertEquals(View.VISIBLE, detail.rootView.findViewById<View>(ViewIds.fab_add_song).visibility)
        detail.rootView.findViewById<View>(ViewIds.fab_add_song).performClick()
        val add = Robolectric.buildActivity(AddSongToPlayListActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        row(add.findViewById(ViewIds.rv_add_to_playlist), ViewIds.text_song_name, "Paper Boats")
            .findViewById<View>(ViewIds.checkbox_song).performClick()
        add.findViewById<View>(ViewIds.btn_add_songs).performClick()
        assertTrue(Harness.waitFor { savedSongs(road) == listOf("Paper Boats") })
        // Waits a second so that any late reload would have shown up; the list must still hold
        // only Paper Boats.
        Harness.waitFor(1000) { false }
        assertEquals(listOf("Paper Boats"), songRows(detail))
    }

    @Test
    fun songsAddedToThePlayingPlaylistJoinTheQueue() {
        val (a, tab) = playlistsTab()
        val id = create(tab, "Road")
        addRows(id, "Night Drive", "Low Tide")
        val detail = open(a, tab, "Road")
        row(detail.rootView.findViewById(ViewIds.rv_song), ViewIds.text_song_name, "Night Drive").performClick()

        detail.rootView.findViewById<View>(ViewIds.fab_add_song).performClick()
        val add = Robolectric.buildActivity(AddSongToPlayListActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        row(add.findViewById(ViewIds.rv_add_to_playlist), ViewIds.text_song_name, "Paper Boats")
            .findViewById<View>(ViewIds.checkbox_song).performClick()
        add.findViewById<View>(ViewIds.btn_add_songs).performClick()
        // Checked right after the click, with no wait: the songs join the queue and the player's
        // source at once, while the database write is awaited below.
        assertEquals(listOf("Night Drive", "Low Tide", "Paper Boats"), service().songs.map { it.title })
        assertEquals(3, service().playlistSource!!.size)
        assertTrue(Harness.waitFor { savedSongs(id).size == 3 })
    }
}
