/*
 * Tests trimming: AudioCutter on a hand-built MP3, then the trim screen opened from a song's
 * options menu. openTrim waits until that screen has the song's info and a ready preview player.
 * selectRange sets the range in milliseconds, and save picks a type and a name in the save dialog.
 * Results are checked on disk, in the Songs tab's adapter and in the default sounds.
 */
package app

import android.media.RingtoneManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.adapters.SongListAdapter
import app.dialog.SaveTrimDialog
import app.resources.audio.trim.AudioCutter
import best.audio.music.player.R
import com.google.android.exoplayer2.Player
import com.google.android.material.tabs.TabLayout
import com.lanradex.promusicplayer.ui.activitys.MainActivity
import com.lanradex.promusicplayer.ui.activitys.TrimAudioActivity
import kotlinx.android.synthetic.main.activity_trim_audio.*
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TrimTest {
    /**
     * JUnit makes a new instance per test, so every test gets its own copy of the music folder.
     */
    private val folder = Harness.musicCopy()
    private lateinit var main: MainActivity

    /** Opens the trim screen as a user does: the Songs tab, the song's options, cut_song. */
    private fun openTrim(title: String = "Morning Light"): TrimAudioActivity {
        main = Harness.startMain(folder = folder).get()
        main.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        val list = main.findViewById<RecyclerView>(R.id.recycle_song_list)
        var row: View? = null
        assertTrue(Harness.waitFor {
            // Picks the attached row whose visible texts include the title; the wait repeats until
            // one is laid out.
            row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { title in Harness.visibleTexts(it) }
            row != null
        })
        row!!.findViewById<View>(R.id.img_options).performClick()
        // performIdentifierAction runs the item as if it had been tapped.
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.cut_song, 0)
        val trim = Robolectric.buildActivity(TrimAudioActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertTrue(Harness.waitFor { trim.audioInfo != null && trim.audioPlayer.playbackState == Player.STATE_READY })
        return trim
    }

    private fun selectRange(trim: TrimAudioActivity, startMs: Long, endMs: Long) {
        // Both thumbs take milliseconds as floats; apply() commits them, and the next test shows
        // the labels following.
        trim.range_seek_bar.run { setMinStartValue(startMs.toFloat()); setMaxStartValue(endMs.toFloat()); apply() }
    }

    /** Done, then in the save dialog a type (0 music, 1 alarm, 2 notification, 3 ringtone) and a name, then Save. */
    private fun save(trim: TrimAudioActivity, type: Int, name: String) {
        trim.trim_done.performClick()
        val dialog = ShadowDialog.getLatestDialog() as SaveTrimDialog
        dialog.typeSpinner.setSelection(type)
        // Idles so the spinner's selection is delivered before the name is typed.
        Harness.idle(100)
        dialog.fileNameField.setText(name)
        dialog.findViewById<View>(R.id.save).performClick()
        Harness.idle(100)
    }

    private fun songs() = (main.findViewById<RecyclerView>(R.id.recycle_song_list).adapter as SongListAdapter).songs

    /** An MPEG-1 Layer III frame, 128 kbps at 44100 Hz (417 bytes), its body filled with [fill]. */
    private fun frame(fill: Int, info: Boolean = false) = ByteArray(417) { fill.toByte() }.also {
        // 417 is 144 × 128000 / 44100 rounded down, the length of such a frame. The first four
        // bytes are then overwritten with its header.
        byteArrayOf(0xFF.toByte(), 0xFB.toByte(), 0x90.toByte(), 0).copyInto(it)
        if (info) "Info".toByteArray().copyInto(it, 36)
    }

    @Test
    fun audioCutterReadsTheFramesOfAnMp3AndWritesARangeOfThem() {
        val frames = (1..10).map { frame(it) }
        val mp3 = File(folder, "frames.mp3")
        // an ID3v2 tag, an Info frame, ten audio frames, an ID3v1 tag
        mp3.writeBytes(byteArrayOf('I'.code.toByte(), 'D'.code.toByte(), '3'.code.toByte(), 3, 0, 0, 0, 0, 0, 20) +
            ByteArray(20) + frame(0, info = true) + frames.reduce(ByteArray::plus) + "TAG".toByteArray() + ByteArray(125))
        val cutter = AudioCutter.create(mp3.path)!!
        assertEquals(listOf("MP3", 44100, 1152, 128),
            listOf(cutter.fileType(), cutter.sampleRate(), cutter.samplesPerFrame(), cutter.bitrateKbps()))
        val out = File(folder, "out.mp3")
        cutter.writeFile(out, 2, 3)
        // The arguments are a first frame and a count, over audio frames only. So 2 and 3 give
        // frames 2, 3 and 4, with no tag or Info frame copied.
        assertArrayEquals(frames[2] + frames[3] + frames[4], out.readBytes())
        // a range running past the last frame stops there
        cutter.writeFile(out, 8, 5)
        // Start 8 with count 5 asks for frames 8 to 12, but only 8 and 9 exist.
        assertArrayEquals(frames[8] + frames[9], out.readBytes())
        // a file without frames, or no file, gives no cutter
        assertNull(AudioCutter.create(File(folder, "text.mp3").apply { writeText("no audio here") }.path))
        assertNull(AudioCutter.create(File(folder, "missing.mp3").path))
    }

    @Test
    fun trimScreenOpensForTheSongWithItsInfoAndTheWholeDurationSelected() {
        val trim = openTrim()
        assertEquals("Morning Light - Ana Vale", trim.tv_song_info.text.toString())
        // The displayed text is the failure message, so a mismatch shows what was on screen.
        assertTrue(trim.tv_info.text.toString(), trim.tv_info.text.startsWith("MP3, 22050 Hz, 8 kbps"))
        assertEquals(listOf("0:00", "1:12", "1:12"),
            listOf(trim.tv_time_start, trim.tv_time_end, trim.tv_time_trim).map { it.text.toString() })
        assertEquals(0L, trim.trimStartMs)
        // 72000 ms is 1:12; with the whole song selected, the trimmed length equals the end.
        assertEquals(72000L, trim.trimEndMs)
    }

    @Test
    fun choosingARangeMovesTheLabelsAndThePreviewPlaysWithinIt() {
        val trim = openTrim()
        selectRange(trim, 10000, 30000)
        assertEquals(listOf("0:10", "0:30", "0:20"),
            listOf(trim.tv_time_start, trim.tv_time_end, trim.tv_time_trim).map { it.text.toString() })
        assertTrue(Harness.waitFor { trim.audioPlayer.currentPosition in 10000L..10500L })
        trim.audioPlayer.playWhenReady = true
        var reachedEnd = false
        // Each pass idles 500 ms. The position must never pass 31000, one second beyond the end.
        // After reaching 29000 it must drop below 12000, which shows the preview looping back to
        // the start within 20 s.
        assertTrue(Harness.waitFor(20000) {
            Harness.idle(500)
            val position = trim.audioPlayer.currentPosition
            assertTrue("$position", position <= 31000)
            if (position >= 29000) reachedEnd = true
            reachedEnd && position < 12000
        })
    }

    @Test
    fun savingTenToThirtySecondsAsMusicAddsASongOfJustThoseFrames() {
        val trim = openTrim()
        selectRange(trim, 10000, 30000)
        save(trim, 0, "Morning Light cut")
        assertEquals(trim.getString(R.string.saved), ShadowToast.getTextOfLatestToast())
        assertTrue(Harness.waitFor { songs().any { it.title == "Morning Light cut" } })
        // the store's duration is jaudiotagger's estimate from the file's size
        assertEquals(20000.0, songs().first { it.title == "Morning Light cut" }.duration.toDouble(), 1000.0)
        val cut = File(folder, "Music/AwsMusicPlayer/Morning Light cut.mp3").readBytes()
        val original = File(folder, "ambient/Morning Light.mp3").readBytes()
        assertTrue(cut.size > 15000)
        // ISO-8859-1 maps each byte to one char, so this shows the cut is an unbroken run of the
        // original's bytes. At 8 kbps, 20 s is about 20000 bytes, hence the 15000 floor.
        assertTrue(String(original, Charsets.ISO_8859_1).contains(String(cut, Charsets.ISO_8859_1)))
    }

    @Test
    fun savingAsAlarmNotificationOrRingtoneMakesItTheDefaultOfThatKind() {
        val trim = openTrim()
        selectRange(trim, 10000, 30000)
        for ((type, kind, message) in listOf(
            Triple(1, RingtoneManager.TYPE_ALARM, R.string.default_alarm_success_message),
            Triple(2, RingtoneManager.TYPE_NOTIFICATION, R.string.default_notification_success_message),
            Triple(3, RingtoneManager.TYPE_RINGTONE, R.string.default_ringtone_success_message))) {
            // Each pass saves a new file named after its type. The default of that kind must then
            // point at a store row with that title.
            save(trim, type, "Morning Light $type")
            assertEquals(trim.getString(message), ShadowToast.getTextOfLatestToast())
            val uri = RingtoneManager.getActualDefaultRingtoneUri(trim, kind)
            trim.contentResolver.query(uri, arrayOf("title"), null, null, null)!!.use {
                assertTrue(it.moveToFirst())
                assertEquals("Morning Light $type", it.getString(0))
            }
        }
    }

    @Test
    fun aRangeUnderSixSecondsIsRefused() {
        val trim = openTrim()
        selectRange(trim, 10000, 13000)
        trim.trim_done.performClick()
        assertEquals(trim.getString(R.string.too_small_error), ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
        // A refused range writes nothing, not even the output folder.
        assertFalse(File(folder, "Music").exists())
    }

    @Test
    fun backReleasesThePreviewPlayerAndReturns() {
        val trim = openTrim()
        trim.trim_back.performClick()
        assertTrue(trim.isFinishing)
        assertEquals(Player.STATE_IDLE, trim.audioPlayer.playbackState)
    }
}
