/*
 * Robolectric tests of the four detail screens. Each test starts MainActivity, waits for the
 * repository to list albums, artists, genres and folders, switches the pager to a tab and taps the
 * first row. It then checks the screen in fragment_container: its title, header and rows, and that
 * playing and the shuffle button drive MusicService. Other tests cover the artist options dialog,
 * the song menu, Back when a rating prompt is due, and the ad gate counter.
 */
package app

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.dialog.ArtistDetailDialog
import app.dialog.RateDialog
import app.playlist.sync.ReadAudioFromDeviceRepository
import app.prefs.PreferenceStore
import app.resources.ViewIds
import app.ui.detail.AlbumDetailFragment
import app.ui.detail.ArtistDetailFragment
import app.ui.detail.GenreFragment
import app.ui.detail.FolderDetailFragment
import best.audio.music.player.R
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.lanradex.promusicplayer.service.MusicService
import com.lanradex.promusicplayer.ui.activitys.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

/** Issue 5: the album, artist, genre and folder screens, opened from their tabs. */
@RunWith(RobolectricTestRunner::class)
class DetailTest {
    /**
     * Set by start, and every other helper reads it, so each test calls start first.
     */
    private lateinit var main: MainActivity
    /**
     * A getter: it reads MusicService.instance anew on each use and fails if the service has not
     * started.
     */
    private val service get() = MusicService.instance!!

    private fun start() {
        main = Harness.startMain().get()
        val repo = ReadAudioFromDeviceRepository.getInstance()
        // All four lists are awaited because each test reads a different tab; a timeout fails this
        // assert instead of failing later.
        assertTrue(Harness.waitFor { repo.albums.isNotEmpty() && repo.artists.isNotEmpty() && repo.genres.isNotEmpty() && repo.folders.isNotEmpty() })
    }

    /** Shows tab [page] and taps [target] (or the whole row) of its first row; returns the screen in fragment_container. */
    private fun openFirst(page: Int, list: Int, target: Int = 0): Fragment {
        // Pages used below: 0 albums, 2 artists, 3 genres, 5 folders.
        main.findViewById<ViewPager>(ViewIds.pager).currentItem = page
        val rv = main.findViewById<RecyclerView>(list)
        // Rows bind only after the pager lays the page out, so the first holder is awaited.
        assertTrue(Harness.waitFor { rv.findViewHolderForAdapterPosition(0) != null })
        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        (if (target == 0) row else row.findViewById(target)).performClick()
        Harness.idle(500)
        // The !! fails the test when no screen has opened in the container.
        return main.supportFragmentManager.findFragmentById(R.id.fragment_container)!!
    }

    /**
     * title is a CharSequence, so it is turned into a String before comparing.
     */
    private fun title(screen: Fragment) = screen.requireView().findViewById<CollapsingToolbarLayout>(ViewIds.collapsedAppBar).title.toString()

    private fun rows(screen: Fragment): RecyclerView {
        val rv = screen.requireView().findViewById<RecyclerView>(ViewIds.rv_song)
        assertTrue(Harness.waitFor { rv.findViewHolderForAdapterPosition(0) != null })
        return rv
    }

    /**
     * findViewHolderForAdapterPosition gives null for rows that are not laid out, so this suits
     * short lists such as the two-song ones here.
     */
    private fun rowTitles(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).map {
        rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<android.widget.TextView>(ViewIds.text_song_name).text.toString()
    }

    /** A tap on row 1 (the last) plays the list from there; shuffle then shuffles that list; Back (after the player panel that the first play opens) returns to the tabs. */
    private fun tapShuffleAndBack(screen: Fragment, songs: List<String>, type: Any) {
        // Row 1 is the last of two songs; tapping it queues the whole list and starts at index 1.
        rows(screen).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(songs, service.songs.map { it.title })
        assertEquals(type, service.playType)
        assertEquals(1, service.player.currentWindowIndex)
        assertTrue(Harness.waitFor { service.currentSong.value?.title == songs[1] })
        // On the folder screen shuffle is off and playType already matches, so the button only
        // turns shuffle on and keeps the queue, as the next two asserts check.
        screen.requireView().findViewById<View>(ViewIds.fab_detail).performClick()
        assertTrue(service.player.shuffleModeEnabled)
        assertEquals(songs, service.songs.map { it.title })
        val panel = main.findViewById<View>(ViewIds.boxView)
        assertTrue(Harness.waitFor { panel.visibility == View.VISIBLE })
        // The first Back hides the player panel, and the second one pops the detail screen.
        main.onBackPressed()
        assertEquals(View.GONE, panel.visibility)
        main.onBackPressed()
        Harness.idle(500)
        assertNull(main.supportFragmentManager.findFragmentById(R.id.fragment_container))
    }

    @Test
    fun albumTileOpensTheAlbumItsSongsPlayAndShuffle() {
        start()
        // start leaves the counter at 5; the album open raises it to 6, while the pro test keeps
        // it at 5.
        assertEquals(5, service.adClickCount)
        val screen = openFirst(0, ViewIds.recycle_album_list, ViewIds.container_album)
        assertTrue(screen is AlbumDetailFragment)
        // the fifth-open ad gate ran (the stand-in has no ad loaded) and the screen still opened
        assertEquals(6, service.adClickCount)
        assertEquals("City Lines", title(screen))
        assertNotNull(screen.requireView().findViewById<ImageView>(ViewIds.img_intro).drawable)
        assertEquals(listOf("Night Drive", "Paper Boats"), rowTitles(rows(screen)))
        // Albums play under their albumId, artists under their artistId, and genres and folders
        // under their name.
        tapShuffleAndBack(screen, listOf("Night Drive", "Paper Boats"), ReadAudioFromDeviceRepository.getInstance().albums.first { it.albumName == "City Lines" }.albumId)
    }

    @Test
    fun artistRowOpensTheArtistItsSongsPlayAndShuffle() {
        start()
        val screen = openFirst(2, ViewIds.rv_artist_list)
        assertTrue(screen is ArtistDetailFragment)
        assertEquals("Ana Vale", title(screen))
        assertEquals(listOf("Low Tide", "Morning Light"), rowTitles(rows(screen)))
        tapShuffleAndBack(screen, listOf("Low Tide", "Morning Light"), ReadAudioFromDeviceRepository.getInstance().artists.first { it.artistName == "Ana Vale" }.artistId)
    }

    @Test
    fun artistMoreButtonShowsTheArtistAndShufflePlaysIt() {
        start()
        main.findViewById<ViewPager>(ViewIds.pager).currentItem = 2
        val rv = main.findViewById<RecyclerView>(ViewIds.rv_artist_list)
        assertTrue(Harness.waitFor { rv.findViewHolderForAdapterPosition(0) != null })
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(ViewIds.ic_more).performClick()
        // The cast fails the test unless the latest dialog is the artist dialog.
        val dialog = ShadowDialog.getLatestDialog() as ArtistDetailDialog
        assertTrue(dialog.isShowing)
        // 15.0 s + 72.3 s: seconds are summed per song
        assertEquals(listOf("Ana Vale", "2 songs", "Duration: 01:27"), Harness.visibleTexts(dialog.window!!.decorView).take(3))
        dialog.findViewById<View>(ViewIds.container_play_shuffle).performClick()
        // The shuffle button closes the dialog as it starts playback.
        assertFalse(dialog.isShowing)
        assertEquals(listOf("Low Tide", "Morning Light"), service.songs.map { it.title })
        assertEquals(dialog.artistId, service.playType)
        assertTrue(service.player.shuffleModeEnabled)
        assertTrue(service.player.playWhenReady)
    }

    @Test
    fun genreTileOpensTheGenreWithItsHeaderAndItsSongsPlayAndShuffle() {
        start()
        val screen = openFirst(3, ViewIds.rv_genres, ViewIds.view_genres)
        assertTrue(screen is GenreFragment)
        assertEquals("Ambient", title(screen))
        val header = screen.requireView().findViewById<ImageView>(ViewIds.img_intro)
        assertTrue(Harness.waitFor { header.drawable != null })
        assertEquals(listOf("Low Tide", "Morning Light"), rowTitles(rows(screen)))
        tapShuffleAndBack(screen, listOf("Low Tide", "Morning Light"), "Ambient")
    }

    @Test
    fun folderRowOpensTheFolderItsSongsPlayAndShuffle() {
        start()
        val screen = openFirst(5, ViewIds.rv_folder)
        assertTrue(screen is FolderDetailFragment)
        // Lowercase: this is the folder's own name, not the genre title "Ambient".
        assertEquals("ambient", title(screen))
        assertEquals(listOf("Low Tide", "Morning Light"), rowTitles(rows(screen)))
        tapShuffleAndBack(screen, listOf("Low Tide", "Morning Light"), "ambient")
    }

    @Test
    fun detailRowsOfferTheSongOptions() {
        start()
        val screen = openFirst(0, ViewIds.recycle_album_list, ViewIds.container_album)
        rows(screen).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(ViewIds.img_options).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        // Exact ids in exact order; a reordered or extra item fails the test.
        assertEquals(listOf(R.id.set_as_ringtone, R.id.tag_editor, R.id.cut_song, R.id.delete_song, R.id.share), (0 until menu.size()).map { menu.getItem(it).itemId })
    }

    @Test
    fun backOnADetailScreenReturnsToTheTabsEvenOnceTheAppAsksForARating() {
        // from the fifth start on, Back on the tabs asks for a rating; on a detail screen it must not
        PreferenceStore.setPreference(Harness.app(), "appOpen", 10)
        start()
        openFirst(5, ViewIds.rv_folder)
        main.onBackPressed()
        Harness.idle(500)
        assertNull(main.supportFragmentManager.findFragmentById(R.id.fragment_container))
        // No dialog exists at all yet, so the rating prompt was not opened behind the screen
        // either.
        assertNull(ShadowDialog.getLatestDialog())
        main.onBackPressed()
        // Only this second Back, now on the tabs, opens RateDialog.
        assertTrue((ShadowDialog.getLatestDialog() as RateDialog).isShowing)
    }

    @Test
    fun proSkipsTheAdGateAndTheScreenOpens() {
        // Set before start so the app reads pro status at launch.
        PreferenceStore.setPreference(Harness.app(), "PRO_VERSION", true)
        start()
        assertTrue(openFirst(3, ViewIds.rv_genres, ViewIds.view_genres) is GenreFragment)
        // Still 5: opening the genre never reached the ad gate's count.
        assertEquals(5, service.adClickCount)
    }
}
