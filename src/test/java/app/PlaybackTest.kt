/*
 * Plays the sample songs through MusicService from the Songs tab. It checks the service's queue,
 * the player panel, the lyrics sheet, the foreground notification, the sleep timer, the timed rate
 * prompt and the volume button. Each test works on its own copy of the samples, starts
 * MainActivity on it and waits until the song list shows the last title. It then taps rows and
 * polls the service's player and live values with until, which idles 20 ms per pass. Two
 * Robolectric shadows, enabled per test through Config, supply an embedded cover from the file's
 * tags and record when a volume change asks for the system panel.
 */
package app

import android.app.Notification
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.media.AudioManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.SleepTimerDialog
import app.prefs.PreferenceStore
import app.resources.ViewIds
import best.audio.music.player.R
import com.lanradex.promusicplayer.service.MusicService
import com.lanradex.promusicplayer.ui.activitys.MainActivity
import hearsilent.discreteslider.DiscreteSlider
import org.jaudiotagger.audio.AudioFileIO
import org.jaudiotagger.tag.FieldKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File

/** Issue 4: playing from a list, the player panel, lyrics, notification, sleep timer, rate prompt, volume. */
@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    /**
     * JUnit creates one instance per test method, so each test gets its own copy and may edit its
     * files.
     */
    private val folder = Harness.musicCopy()
    private lateinit var main: MainActivity
    /**
     * Reads MusicService.instance on every use; !! throws if it is null at that moment.
     */
    private val service get() = MusicService.instance!!
    private val titles = listOf("Low Tide", "Morning Light", "Night Drive", "Paper Boats")

    /** Runs the app until [done]. Each time playback starts, the panel's cover begins a 20 s turn, which Robolectric plays
     *  out at the next idle, moving the clock on frame by frame: the tests play songs long enough for that, or pause. */
    private fun until(done: () -> Boolean) = Harness.waitFor { Harness.idle(20); done() }

    @After
    fun stop() {
        // Stops the player of whatever service instance exists after the test; nothing happens
        // when there is none.
        MusicService.instance?.player?.stop()
    }

    private fun start(): MainActivity {
        main = Harness.startMain(folder = folder).get()
        // Paper Boats is the last title by name, so its row being present means the list has bound
        // the songs.
        assertTrue(until { rowOf("Paper Boats") != null })
        return main
    }

    private fun songList() = main.findViewById<RecyclerView>(ViewIds.recycle_song_list)

    private fun rowOf(title: String): View? {
        val list = songList()
        // Only rows laid out as children of the list are searched, so a title that is not laid out
        // gives null.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(ViewIds.text_song_name).text == title }
    }

    /** Taps the Songs tab's row of [title] and waits until the player is on it. */
    private fun play(title: String) {
        rowOf(title)!!.performClick()
        // Both the current song and isPlaying must hold, since the click only starts the change.
        assertTrue(until { service.currentSong.value?.title == title && service.player.isPlaying })
    }

    private fun text(id: Int) = main.findViewById<TextView>(id).text.toString()

    private fun click(id: Int) = main.findViewById<View>(id).performClick()

    @Test
    fun aTapOnASongPlaysTheListFromItAndMarksItsRow() {
        start()
        play("Morning Light")
        // The whole list becomes the queue in its shown order; the tapped song's index 1 is the
        // player's current window, and playType reads 1.
        assertEquals(titles, service.songs.map { it.title })
        assertEquals(1, service.playType)
        assertEquals(1, service.player.currentWindowIndex)
        // music_bar marks the playing row: only the second of the four rows shows it.
        val bars = { titles.map { rowOf(it)!!.findViewById<View>(ViewIds.music_bar).visibility } }
        assertTrue(until { bars() == listOf(View.GONE, View.VISIBLE, View.GONE, View.GONE) })
    }

    @Test
    fun panelShowsTheSongOpensClosesAndItsControlsPauseMoveAndResume() {
        start()
        play("Morning Light")
        val panel = main.findViewById<View>(ViewIds.boxView)
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals(listOf("Morning Light", "Ana Vale", "Morning Light", "Ana Vale"),
            listOf(ViewIds.tv_mini_song_name, ViewIds.tv_mini_player_song_artist, ViewIds.tv_main_song_name, ViewIds.tv_main_song_artist).map { text(it) })

        // Close hides the panel and the mini player opens it again. Back while the panel is open
        // only closes it and does not finish the activity.
        click(ViewIds.img_close_panel)
        assertEquals(View.GONE, panel.visibility)
        click(ViewIds.constraint_mini_player)
        assertEquals(View.VISIBLE, panel.visibility)
        main.onBackPressed()
        assertEquals(View.GONE, panel.visibility)
        assertFalse(main.isFinishing)

        val controls = main.findViewById<View>(ViewIds.player_view_control)
        // Pause must both clear playWhenReady and push false to the service's isPlaying value.
        controls.findViewById<View>(R.id.exo_pause).performClick()
        assertTrue(until { !service.player.playWhenReady && service.isPlaying.value == false })
        // Next and previous move through the queue, shown in the main and mini titles; play then
        // resumes.
        controls.findViewById<View>(R.id.exo_next).performClick()
        assertTrue(until { text(ViewIds.tv_main_song_name) == "Night Drive" })
        controls.findViewById<View>(R.id.exo_prev).performClick()
        assertTrue(until { text(ViewIds.tv_mini_song_name) == "Morning Light" })
        controls.findViewById<View>(R.id.exo_play).performClick()
        assertTrue(until { service.player.isPlaying })
    }

    /** The device's retriever gives a file's embedded picture (Robolectric's gives none). */
    @Implements(MediaMetadataRetriever::class)
    class PictureRetriever : ShadowMediaMetadataRetriever() {
        /**
         * Kept from setDataSource so that getEmbeddedPicture can find the file behind the content
         * uri.
         */
        private var uri: Uri? = null

        @Implementation
        override fun setDataSource(context: Context, uri: Uri) {
            this.uri = uri
            super.setDataSource(context, uri)
        }

        @Implementation
        fun getEmbeddedPicture(): ByteArray? = Harness.app().contentResolver.query(uri!!, arrayOf("_data"), null, null, null)!!
            .use { it.moveToFirst(); AudioFileIO.read(File(it.getString(0))).tag.firstArtwork?.binaryData }
    }

    @Test
    @Config(shadows = [PictureRetriever::class])
    fun panelShowsTheEmbeddedCoverOnABlurredBackgroundOrThePlaceholder() {
        start()
        play("Night Drive")
        val cover = main.findViewById<ImageView>(ViewIds.img_main_player_song)
        val blur = main.findViewById<ImageView>(ViewIds.bg_blur)
        // The cover becomes a bitmap and the blurred background receives a drawable too.
        assertTrue(until { cover.drawable is BitmapDrawable && blur.drawable != null })
        val art = cover.drawable
        main.findViewById<View>(ViewIds.player_view_control).findViewById<View>(R.id.exo_next).performClick()
        // On the next song the cover changes to another drawable and the blur drawable is cleared.
        assertTrue(until { text(ViewIds.tv_main_song_name) == "Paper Boats" && cover.drawable !== art })
        assertNull(blur.drawable)
    }

    @Test
    fun lyricsSheetShowsTheFilesLyricsTagOrNoLyrics() {
        val file = File(folder, "electronic/Night Drive.mp3")
        // Writes a lyrics tag into this test's copy before start, so the library reads the changed
        // file; commit writes it back to disk.
        AudioFileIO.read(file).apply { tagOrCreateAndSetDefault.setField(FieldKey.LYRICS, "Lights go by") }.commit()
        start()
        play("Night Drive")
        val sheet = main.findViewById<View>(ViewIds.lyric_container)
        click(ViewIds.lyrics)
        assertEquals(View.VISIBLE, sheet.visibility)
        assertEquals(listOf("Night Drive", "Koji Brenner"), listOf(text(ViewIds.lyrics_song_name), text(ViewIds.lyrics_artist)))
        assertTrue(until { text(ViewIds.song_lyrics) == "Lights go by" })
        click(ViewIds.img_close_lyrics)
        assertEquals(View.GONE, sheet.visibility)

        play("Morning Light")
        click(ViewIds.lyrics)
        // A song without the tag shows the no_lyrics string, while the sheet shows the current
        // song's name.
        assertTrue(until { text(ViewIds.song_lyrics) == main.getString(R.string.no_lyrics) })
        assertEquals("Morning Light", text(ViewIds.lyrics_song_name))
    }

    @Test
    fun notificationShowsTheSongAndItsActionsPauseResumeAndMove() {
        start()
        play("Morning Light")
        // The last notification the service posted through startForeground, read fresh on every
        // call.
        val shown = { shadowOf(service).lastForegroundNotification }
        val title = { shown()?.extras?.getString(Notification.EXTRA_TITLE) }
        assertTrue(until { title() == "Morning Light" })
        assertEquals("Ana Vale", shown()!!.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(listOf("Previous", "Pause", "Next"), shown()!!.actions.map { it.title.toString() })
        // what the system does with a tapped action: the service gets its intent
        val tap = { index: Int -> service.onStartCommand(shadowOf(shown()!!.actions[index].actionIntent).savedIntent, 0, 1) }

        // Action 1 toggles play: its icon turns to play when paused and back to pause when
        // playing. Action 2 moves to the next song and action 0 to the previous one.
        tap(1)
        assertTrue(until { !service.player.playWhenReady && shown()!!.actions[1].icon == R.drawable.round_play_arrow_white_36 })
        tap(1)
        assertTrue(until { service.player.isPlaying && shown()!!.actions[1].icon == R.drawable.round_pause_white_36 })
        tap(2)
        assertTrue(until { title() == "Night Drive" })
        tap(0)
        assertTrue(until { title() == "Morning Light" })
    }

    /** Touches the slider at [minutes]. */
    private fun slide(slider: DiscreteSlider, minutes: Int) {
        // Keeps an 8 dp margin for the thumb at each end. The usable track runs from the left
        // padding plus that margin to the width minus the right padding and the margin, and
        // minutes is taken as a fraction of 60 along it: 0 gives the left end and 60 the right.
        val thumb = 8 * slider.resources.displayMetrics.density
        val left = slider.paddingLeft + thumb
        val x = left + (slider.width - slider.paddingRight - thumb - left) * minutes / 60
        val now = SystemClock.uptimeMillis()
        // A down and an up at the same point and time, which reads as a tap.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            slider.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, slider.height / 2f, 0))
    }

    @Test
    fun sleepTimerCountsDownAndPausesAtTheEndAndSwitchingItOffCancelsIt() {
        start()
        play("Morning Light")
        click(ViewIds.img_close_panel)
        click(ViewIds.img_timer)
        Harness.idle(100)
        val dialog = ShadowDialog.getLatestDialog() as SleepTimerDialog
        val switch = dialog.findViewById<Switch>(ViewIds.switch_time_sleep)
        val slider = dialog.findViewById<DiscreteSlider>(ViewIds.discreteSlider)
        val remaining = { dialog.findViewById<TextView>(ViewIds.tv_remaining_time).text.toString() }
        // With the switch still off, moving the slider starts no timer.
        slide(slider, 1)
        assertNull(service.sleepTimer)
        // Once switched on, a one-minute choice starts a timer; after 2 s the remaining time reads
        // 0:58 followed by a quote mark.
        switch.performClick()
        slide(slider, 1)
        assertNotNull(service.sleepTimer)
        Harness.idle(2000)
        assertEquals("0:58 '", remaining())
        // Moving to 2 and then to 0 minutes cancels it: a second later playback goes on and no
        // timer is kept.
        slide(slider, 2)
        slide(slider, 0)
        Harness.idle(1000)
        assertTrue(service.player.playWhenReady)
        assertNull(service.sleepTimer)
        // A further switch click, then 61 s, still leaves playback running.
        switch.performClick()
        Harness.idle(61000)
        assertTrue(service.player.playWhenReady)

        // Switch clicked again and one minute chosen: after 61 s playback is paused and the timer
        // cleared.
        switch.performClick()
        slide(slider, 1)
        Harness.idle(61000)
        assertFalse(service.player.playWhenReady)
        assertNull(service.sleepTimer)
    }

    @Test
    fun playbackTimerEndingShowsTheRatePromptUntilTheAppIsRated() {
        start()
        play("Morning Light")
        assertNotNull(service.ratePromptTimer)
        // A minute short of RATE_PROMPT_LISTENING_MS nothing shows yet. Another 61 s passes the
        // mark and shows the rate dialog, after which the due flag is false and the timer cleared.
        Harness.idle(MusicService.RATE_PROMPT_LISTENING_MS - 60_000)
        assertFalse(main.rateDialog!!.isShowing)
        Harness.idle(61_000)
        assertTrue(main.rateDialog!!.isShowing)
        assertEquals(false, service.ratePromptDue.value)
        assertNull(service.ratePromptTimer)

        main.rateDialog!!.dismiss()
        // With a rating stored, a new song still starts the timer, but its end shows no prompt.
        PreferenceStore.setPreference(main, "RATE_FIVE_STAR", 5)
        play("Night Drive")
        assertNotNull(service.ratePromptTimer)
        Harness.idle(MusicService.RATE_PROMPT_LISTENING_MS + 1000)
        assertFalse(main.rateDialog!!.isShowing)
    }

    /** The device shows its volume panel for a volume set with FLAG_SHOW_UI. */
    @Implements(AudioManager::class)
    class VolumePanel : ShadowAudioManager() {
        @Implementation
        override fun setStreamVolume(streamType: Int, index: Int, flags: Int) {
            // Records stream and index only when FLAG_SHOW_UI is set, then applies the volume
            // through the base shadow.
            if (flags and AudioManager.FLAG_SHOW_UI != 0) shownFor = streamType to index
            super.setStreamVolume(streamType, index, flags)
        }

        /**
         * Kept in the companion so the test can read it without the shadow instance; the test
         * resets it before the click.
         */
        companion object { var shownFor: Pair<Int, Int>? = null }
    }

    @Test
    @Config(shadows = [VolumePanel::class])
    fun volumeButtonShowsTheSystemPanelAtTheCurrentMusicVolume() {
        start()
        val audio = main.getSystemService(AudioManager::class.java)
        // Set without flags so that shownFor stays null until the button's own call, which must
        // show the panel for the music stream at the current volume 6.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0)
        VolumePanel.shownFor = null
        click(ViewIds.img_volume)
        assertEquals(AudioManager.STREAM_MUSIC to 6, VolumePanel.shownFor)
    }
}
