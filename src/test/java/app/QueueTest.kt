/*
 * Robolectric tests of the play-queue bottom sheet: a song is played from the Songs tab, the queue
 * is opened from the mini player, and its rows are checked against the service's song list. tags()
 * reads the tag of each media source in the player, and the tests compare these with the song ids
 * to see that the player's order keeps in step with service.songs. Rows are read in their
 * on-screen order, sorted by their top, because the order of the children can differ from what is
 * shown after a drag. Each test works on its own copy of the music folder and stops the player at
 * the end.
 */
package app

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.ViewIds
import best.audio.music.player.R
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lanradex.promusicplayer.service.MusicService
import com.lanradex.promusicplayer.ui.activitys.MainActivity
import org.jaudiotagger.audio.AudioFileIO
import org.jaudiotagger.tag.FieldKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

/** Issue 12 (and the queue sheet of issue 4): the play queue lists, plays, reorders and removes songs. */
@RunWith(RobolectricTestRunner::class)
class QueueTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own copy and may add or
     * delete files in it.
     */
    private val folder = Harness.musicCopy()
    private lateinit var main: MainActivity
    /**
     * A getter, so it reads the current instance every time; it throws if called before the app
     * has started.
     */
    private val service get() = MusicService.instance!!

    /** Runs the app until [done]. Each time playback starts, the panel's cover begins a 20 s turn, which Robolectric plays
     *  out at the next idle, moving the clock on frame by frame: tests start long songs and pause before the steps they watch. */
    private fun until(done: () -> Boolean) = Harness.waitFor { Harness.idle(20); done() }

    @After
    fun stop() {
        MusicService.instance?.player?.stop()
    }

    private fun start(): MainActivity {
        main = Harness.startMain(folder = folder).get()
        // The row is only there once the song list has loaded.
        assertTrue(until { rowOf(songList(), "Paper Boats") != null })
        return main
    }

    private fun songList() = main.findViewById<RecyclerView>(ViewIds.recycle_song_list)
    private fun queue() = main.findViewById<RecyclerView>(ViewIds.rv_main_player_control_songs_enqueue)

    /**
     * Looks only at attached children, so a row that has scrolled out of view gives null.
     */
    private fun rowOf(list: RecyclerView, title: String): View? =
        (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(ViewIds.text_song_name).text == title }

    private fun mini(id: Int) = main.findViewById<View>(ViewIds.player_control_view_mini).findViewById<View>(id).performClick()

    /** Plays [title] from the Songs tab, closes the panel, pauses if [pause], then opens the queue from the mini player. */
    private fun playAndOpenQueue(title: String, pause: Boolean = true) {
        rowOf(songList(), title)!!.performClick()
        // Waits for both the current song and actual playback, so that the pause below has
        // something to pause.
        assertTrue(until { service.currentSong.value?.title == title && service.player.isPlaying })
        main.findViewById<View>(ViewIds.img_close_panel).performClick()
        if (pause) mini(R.id.exo_pause)
        // isPlaying must settle to the opposite of [pause] before the queue is opened.
        assertTrue(until { service.isPlaying.value == !pause })
        main.findViewById<View>(ViewIds.img_enqueue_songs).performClick()
        // The result is not asserted here; the callers' checks fail if the queue stays empty.
        until { queue().childCount > 0 }
    }

    /** Title | artist | time of the queue's rows, top to bottom, as laid out. */
    private fun rows(): List<String> {
        // Lets any pending layout finish, so the tops are final.
        Harness.idle(100)
        return (0 until queue().childCount).map { queue().getChildAt(it) }.sortedBy { it.top }.map { row ->
            listOf(ViewIds.text_song_name, ViewIds.tvArtist, ViewIds.tvDuration).joinToString(" | ") { row.findViewById<TextView>(it).text }
        }
    }

    private fun titles() = rows().map { it.substringBefore(" |") }

    /**
     * The !! on playbackProperties means every source must have been built with a tag.
     */
    private fun tags() = service.playlistSource!!.let { s -> (0 until s.size).map { s.getMediaSource(it).mediaItem.playbackProperties!!.tag } }

    private fun idOf(title: String) = service.songs.first { it.title == title }.id

    private fun next() = mini(R.id.exo_next)

    @Test
    fun queueListsThePlayingSongsWithTheCurrentAtTheTopAndATapPlaysARow() {
        // twelve more songs, so that the queue can scroll
        for (i in 1..12) File(folder, "electronic/Paper Boats.mp3").copyTo(File(folder, "more/$i.mp3")).let { f ->
            AudioFileIO.read(f).apply { tag.setField(FieldKey.TITLE, "Track %02d".format(i)) }.commit()
        }
        start()
        playAndOpenQueue("Night Drive", pause = false)
        val sheet = main.findViewById<View>(ViewIds.bottom_sheet_main_player_control)
        assertEquals(View.VISIBLE, sheet.visibility)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, main.mainBottomSheetBehavior.state)
        // The playing song sits at adapter position 2 and the list is scrolled so that it is the
        // first visible row.
        assertEquals(2, (queue().layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        assertEquals(listOf("Night Drive | Koji Brenner | 0:39", "Paper Boats | Koji Brenner | 0:11", "Track 01 | Koji Brenner | 0:11"), rows().take(3))
        assertEquals(View.VISIBLE, rowOf(queue(), "Night Drive")!!.findViewById<View>(ViewIds.music_bar).visibility)

        rowOf(queue(), "Track 03")!!.findViewById<View>(ViewIds.play_enqueue_song).performClick()
        assertEquals(5, service.playType)
        // The four songs plus the twelve copies.
        assertEquals(16, service.songs.size)
        assertEquals("Track 03", service.songs[service.player.currentWindowIndex].title)
        assertTrue(service.player.playWhenReady)

        main.findViewById<View>(ViewIds.close_enqueue_bottom_sheet).performClick()
        assertEquals(View.GONE, sheet.visibility)
    }

    /** Presses [from]'s drag handle, moves up to [to]'s place and lets go, as a finger does. While dragging, the drag
     *  manager's edge scroller asks for every frame and Robolectric moves the clock on for each, so an idle would not end:
     *  each move runs just the next frame. */
    private fun drag(from: String, to: String) {
        val rv = queue()
        val row = rowOf(rv, from)!!
        val handle = row.findViewById<View>(ViewIds.drag_handle)
        // x is the centre of the handle; endY lies 40% of a row's height below the target's top,
        // so the dragged row stops over the upper part of the target.
        val x = row.left + handle.left + handle.width / 2f
        var y = row.top + handle.top + handle.height / 2f
        val endY = rowOf(rv, to)!!.top + row.height * 0.4f
        // Every event of the gesture shares this down time, as one MotionEvent stream must.
        val down = SystemClock.uptimeMillis()
        val send = { action: Int ->
            rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))
            shadowOf(Looper.getMainLooper()).runOneTask()
        }
        send(MotionEvent.ACTION_DOWN)
        // Moves up 8 px per step, with the last step clamped to endY; for example, from y 300 to
        // endY 195 it goes 292, 284, … 196 and then 195.
        while (y > endY) { y = maxOf(endY, y - 8); send(MotionEvent.ACTION_MOVE) }
        send(MotionEvent.ACTION_UP)
        Harness.idle(500)
    }

    @Test
    fun draggingTheLastSongUnderThePlayingOneMakesItPlayNext() {
        start()
        playAndOpenQueue("Morning Light")
        // Paper Boats, the last song, is moved above Night Drive, straight under the playing
        // Morning Light.
        drag("Paper Boats", "Night Drive")
        val order = listOf("Low Tide", "Morning Light", "Paper Boats", "Night Drive")
        assertEquals(order, titles())
        assertEquals(order, service.songs.map { it.title })
        // The player's sources moved as well, not only the rows.
        assertEquals(service.songs.map { it.id }, tags())
        // Next follows the new order.
        next()
        assertTrue(until { service.currentSong.value?.title == "Paper Boats" })
        next()
        assertTrue(until { service.currentSong.value?.title == "Night Drive" })
    }

    @Test
    fun removingASongDropsItFromTheQueueAndWhatPlaysAndRemovingThePlayingOneMovesOn() {
        start()
        playAndOpenQueue("Morning Light", pause = false)
        // Removing a song that is not playing leaves playback where it is.
        rowOf(queue(), "Low Tide")!!.findViewById<View>(ViewIds.del_song).performClick()
        assertEquals(listOf("Morning Light", "Night Drive", "Paper Boats"), titles())
        // the playing song's row stays the highlighted one
        val bar = { title: String -> rowOf(queue(), title)!!.findViewById<View>(ViewIds.music_bar).visibility }
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(bar("Morning Light"), bar("Night Drive")))
        assertEquals(listOf("Morning Light", "Night Drive", "Paper Boats").map { idOf(it) }, tags())
        assertEquals("Morning Light", service.currentSong.value?.title)

        // Removing the playing song moves playback on to the song after it.
        rowOf(queue(), "Morning Light")!!.findViewById<View>(ViewIds.del_song).performClick()
        assertEquals(listOf("Night Drive", "Paper Boats"), titles())
        assertEquals(listOf(idOf("Night Drive"), idOf("Paper Boats")), tags())
        assertTrue(until { service.currentSong.value?.title == "Night Drive" })
        next()
        assertTrue(until { service.currentSong.value?.title == "Paper Boats" })
    }

    @Test
    fun aSongDeletedFromTheDeviceLeavesTheQueue() {
        start()
        rowOf(songList(), "Morning Light")!!.performClick()
        assertTrue(until { service.currentSong.value?.title == "Morning Light" })
        mini(R.id.exo_pause)
        rowOf(songList(), "Paper Boats")!!.findViewById<View>(ViewIds.img_options).performClick()
        // Runs the menu's delete item, and the line below confirms the alert.
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.delete_song, 0)
        (ShadowDialog.getLatestDialog() as SweetAlertDialog).findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button).performClick()
        // Gives the deletion time to reach the service before the queue is opened.
        Harness.idle(2000)
        main.findViewById<View>(ViewIds.img_enqueue_songs).performClick()
        assertEquals(listOf("Low Tide", "Morning Light", "Night Drive"), titles())
        assertEquals(3, tags().size)
    }
}
