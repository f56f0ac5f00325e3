/*
 * Runs the search flow under Robolectric. openSearch starts the main screen on a copied music
 * folder and taps its search button. Robolectric only records the activity that tap starts, so
 * openSearch builds SearchActivity from the recorded intent itself. type sets the toolbar query,
 * shown reads back the first text of every result row, and assertShown and tapResult work on that
 * list. The lateinit search field is replaced on each openSearch, so a test must call it before
 * any other helper.
 */
package app

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.playlist.sync.ReadAudioFromDeviceRepository
import app.resources.ViewIds
import best.audio.music.player.R
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.lanradex.promusicplayer.service.MusicService
import com.lanradex.promusicplayer.ui.activitys.SearchActivity
import com.lanradex.promusicplayer.ui.activitys.SearchDetailActivity
import org.jaudiotagger.audio.AudioFileIO
import org.jaudiotagger.tag.FieldKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import java.io.File

/** Issue 7: search from the main screen, its results, and the result screens. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private lateinit var search: SearchActivity
    /**
     * A getter rather than a stored value, so it always looks the list up on the current search
     * activity.
     */
    private val results get() = search.findViewById<RecyclerView>(ViewIds.rv_search)

    /** Starts the app, shows tab [page] and taps img_search; the search screen opens with the intent it sent. */
    private fun openSearch(page: Int = 1, folder: File = Harness.musicCopy()) {
        val main = Harness.startMain(folder = folder).get()
        val repo = ReadAudioFromDeviceRepository.getInstance()
        // Waits until the shared repository has albums and artists, so the queries below run over
        // the whole library.
        assertTrue(Harness.waitFor { repo.albums.isNotEmpty() && repo.artists.isNotEmpty() })
        main.findViewById<ViewPager>(ViewIds.pager).currentItem = page
        main.findViewById<View>(ViewIds.img_search).performClick()
        val intent = shadowOf(main).nextStartedActivity
        // The tab index travels as the "page" extra; the first test shows page 0 ordering the
        // sections as Albums, Artists, Songs.
        assertEquals(page, intent.getIntExtra("page", -1))
        search = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        Harness.idle(500)
    }

    private fun type(query: String) {
        // setQuery with false only changes the text without submitting; the list reacts to the
        // text alone.
        val item = search.findViewById<Toolbar>(ViewIds.search_toolbar).menu.findItem(R.id.search)
        (item.actionView as SearchView).setQuery(query, false)
    }

    /** What each result row shows first: a section header, or an album, artist or song name. */
    private fun shown(): List<String> = (0 until results.adapter!!.itemCount).map {
        // Rows exist only for laid-out positions, so each one is scrolled into view and given time
        // to bind before it is read. An unbound row yields "?", which never equals an expected
        // name.
        results.scrollToPosition(it)
        Harness.idle(50)
        results.findViewHolderForAdapterPosition(it)?.let { row -> Harness.visibleTexts(row.itemView).firstOrNull() } ?: "?"
    }

    private fun assertShown(expected: List<String>) {
        // The wait retries until both the count and the texts match, and its result is ignored.
        // The assertEquals after it gives a readable failure. For an empty list the count must be
        // 0.
        Harness.waitFor { results.adapter!!.itemCount == expected.size && shown() == expected }
        assertEquals(expected, shown())
    }

    private fun tapResult(name: String) {
        // A name that is not shown gives index -1, no holder is found there, and the !! fails the
        // test.
        val at = shown().indexOf(name)
        results.findViewHolderForAdapterPosition(at)!!.itemView.performClick()
    }

    @Test
    fun typingShowsMatchingAlbumsArtistsAndSongsInThePagesOrderIgnoringCaseAndAccents() {
        val folder = Harness.musicCopy()
        // Retitles this copy with accented letters before the app scans it, so "BOATS" must still
        // match "Boäts".
        AudioFileIO.read(File(folder, "electronic/Paper Boats.mp3")).apply { tag.setField(FieldKey.TITLE, "Páper Boäts"); commit() }
        openSearch(page = 0, folder = folder)
        // the Albums tab asks for Albums, Artists, Songs
        type("I")
        // Every name with an i in either case. Paper Boats and Ana Vale have none, so they are
        // absent.
        assertShown(listOf("Albums", "City Lines", "Quiet Rooms", "Artists", "Koji Brenner", "Songs", "Low Tide", "Morning Light", "Night Drive"))
        type("BOATS")
        assertShown(listOf("Songs", "Páper Boäts"))
    }

    @Test
    fun noMatchShowsNothingAndAnEmptyQueryShowsEverySong() {
        openSearch()
        type("zzz")
        assertShown(emptyList())
        // An empty query lists every song title in the repository's order, with no section header.
        type("")
        val all = ReadAudioFromDeviceRepository.getInstance().allTracks.map { it.title }
        assertEquals(4, all.size)
        assertShown(all)
    }

    @Test
    fun aSongResultPlaysThatSongAndClosesTheSearch() {
        openSearch()
        type("boats")
        assertShown(listOf("Songs", "Paper Boats"))
        tapResult("Paper Boats")
        val service = MusicService.instance!!
        // The queue holds only the tapped song, not the whole result list.
        assertEquals(listOf("Paper Boats"), service.songs.map { it.title })
        assertTrue(Harness.waitFor { service.currentSong.value?.title == "Paper Boats" })
        assertTrue(service.player.playWhenReady)
        assertTrue(search.isFinishing)
    }

    @Test
    fun albumAndArtistResultsOpenTheirSongsATapPlaysAndBackCloses() {
        openSearch()
        for ((query, name, songs) in listOf(
            Triple("city", "City Lines", listOf("Night Drive", "Paper Boats")),
            Triple("vale", "Ana Vale", listOf("Low Tide", "Morning Light")))) {
            type(query)
            // The header follows what matched: an album for "city", an artist for "vale".
            assertShown(listOf(if (query == "city") "Albums" else "Artists", name))
            tapResult(name)
            val detail = Robolectric.buildActivity(SearchDetailActivity::class.java, shadowOf(search).nextStartedActivity).setup().get()
            Harness.idle(500)
            assertEquals(name, detail.findViewById<CollapsingToolbarLayout>(ViewIds.collapsedAppBar).title.toString())
            val rv = detail.findViewById<RecyclerView>(ViewIds.rv_song)
            // Waits until row 1 is bound; rows 0 and 1 hold the group's two songs in the order
            // listed above.
            assertTrue(Harness.waitFor { rv.findViewHolderForAdapterPosition(1) != null })
            assertEquals(songs, (0..1).map { rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(ViewIds.text_song_name).text.toString() })
            rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            val service = MusicService.instance!!
            assertEquals(songs, service.songs.map { it.title })
            // Tapping row 1 queues the whole group and starts at index 1.
            assertEquals(1, service.player.currentWindowIndex)
            assertTrue(Harness.waitFor { service.currentSong.value?.title == songs[1] })
            detail.onBackPressed()
            assertTrue(detail.isFinishing)
        }
        // the toolbar's back arrow closes the search and leaves the main screen
        search.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(search.isFinishing)
        // a search left at once, before its menu is made, closes too
        Robolectric.buildActivity(SearchActivity::class.java, search.intent).create().start().resume().pause().stop().destroy()
    }
}
