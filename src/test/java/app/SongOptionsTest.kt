/*
 * Checks the options menu of song rows: ringtone, tag editor, delete, share and cut. Each test
 * starts the main screen and waits for the library's four songs. It then opens a row's popup
 * through choose and reads the outcome back. rows lays a list out by hand so that every row is
 * attached. stored reads the media store, song reads the repository, and the music service's
 * playlistSource gives the queue.
 */
package app

import android.app.Activity
import android.app.AppOpsManager
import android.os.Process
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.library.model.Song
import app.playlist.sync.ReadAudioFromDeviceRepository
import app.resources.ViewIds
import best.audio.music.player.R
import cn.pedant.SweetAlert.SweetAlertDialog
import com.lanradex.promusicplayer.ui.activitys.MainActivity
import com.lanradex.promusicplayer.ui.activitys.TrimAudioActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SongOptionsTest {

    /** Lays a list out and gives its rows by the text of [label] (a song row's title by default). */
    private fun rows(list: RecyclerView, label: Int = ViewIds.text_song_name): Map<String, View> {
        // Exact 1080 by 4000 pixel specs make the list tall enough to attach all of its few rows
        // without a window. Only attached rows are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .associateBy { it.findViewById<TextView>(label).text.toString() }
    }

    private fun songsTab(activity: MainActivity) = activity.findViewById<RecyclerView>(ViewIds.recycle_song_list)

    /** Opens a row's options menu and picks an item, as a user does. */
    private fun choose(list: RecyclerView, title: String, item: Int) {
        rows(list).getValue(title).findViewById<View>(ViewIds.img_options).performClick()
        // Robolectric shows no popup, so the latest one is taken from its shadow and its click
        // listener is called directly with the chosen item.
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        Harness.idle(100)
    }

    /** The user's choice on the system's "modify system settings" screen. */
    private fun canWrite(allowed: Boolean) =
        shadowOf(Harness.app().getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
            Process.myUid(), Harness.app().packageName, if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED)

    private fun start(): MainActivity {
        val activity = Harness.startMain().get()
        assertTrue(Harness.waitFor { rows(songsTab(activity)).size == 4 })
        return activity
    }

    /** Taps a row of the Songs tab: the tab's songs become the queue, playing that one. */
    private fun play(activity: MainActivity, title: String) {
        rows(songsTab(activity)).getValue(title).performClick()
        assertTrue(Harness.waitFor { activity.findViewById<TextView>(ViewIds.tv_mini_song_name).text == title })
    }

    /**
     * Reads the repository on every call, so a renamed song is found by its new title. first
     * throws when no title matches.
     */
    private fun song(title: String): Song = ReadAudioFromDeviceRepository.getInstance().allTracks.first { it.title == title }

    private fun stored(uri: Uri, column: String): String? =
        Harness.app().contentResolver.query(uri, arrayOf(column), null, null, null)!!.use { if (it.moveToFirst()) it.getString(0) else null }

    private fun ringtone() = RingtoneManager.getActualDefaultRingtoneUri(Harness.app(), RingtoneManager.TYPE_RINGTONE)

    @Test
    fun setAsRingtoneWithWriteSettingsMakesTheSongTheDefaultRingtone() {
        val activity = start()
        canWrite(true)
        choose(songsTab(activity), "Night Drive", R.id.set_as_ringtone)
        assertEquals(song("Night Drive").uri, ringtone())
        // The song's own store row is flagged as a ringtone, not only the system setting.
        assertEquals("1", stored(song("Night Drive").uri, "is_ringtone"))
        assertEquals(activity.getString(R.string.default_ringtone_success_message), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun setAsRingtoneWithoutWriteSettingsAsksForItAndFinishesWhenGranted() {
        val activity = start()
        canWrite(false)
        choose(songsTab(activity), "Night Drive", R.id.set_as_ringtone)
        // Without the permission the app asks for the settings screen for this package only, and
        // sets nothing yet.
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.intent.action)
        assertEquals(Uri.parse("package:" + activity.packageName), asked.intent.data)
        assertEquals(null, ringtone())
        // back from the settings screen without granting: nothing is set
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null)
        assertEquals(null, ringtone())
        canWrite(true)
        // Both results are RESULT_CANCELED, yet only the one delivered after granting sets the
        // ringtone. The outcome follows the permission, not the result code.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null)
        assertEquals(song("Night Drive").uri, ringtone())
        assertEquals(activity.getString(R.string.default_ringtone_success_message), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tagEditorWritesTheTagsAndTheListAndPlayerPanelShowThem() {
        val activity = start()
        // Playing the song first lets the test check that the mini player and main panel take the
        // new tags too.
        play(activity, "Night Drive")
        choose(songsTab(activity), "Night Drive", R.id.tag_editor)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Night Drive", dialog.findViewById<EditText>(ViewIds.edit_song_name).text.toString())
        dialog.findViewById<EditText>(ViewIds.edit_song_name).setText("Night Ride")
        dialog.findViewById<EditText>(ViewIds.edit_artist_name).setText("K. Brenner")
        dialog.findViewById<EditText>(ViewIds.edit_album_name).setText("Town Lines")
        dialog.findViewById<View>(ViewIds.edit_done).performClick()
        Harness.idle(100)
        assertFalse(dialog.isShowing)
        // Found by its new title, which shows that the repository was updated as well as the
        // store.
        val uri = song("Night Ride").uri
        assertEquals(listOf("Night Ride", "K. Brenner", "Town Lines"), listOf("title", "artist", "album").map { stored(uri, it) })
        assertEquals("K. Brenner", rows(songsTab(activity)).getValue("Night Ride").findViewById<TextView>(ViewIds.tv_artist_name).text)
        assertEquals("Night Ride", activity.findViewById<TextView>(ViewIds.tv_mini_song_name).text)
        assertEquals("K. Brenner", activity.findViewById<TextView>(ViewIds.tv_main_song_artist).text)
    }

    @Test
    fun deleteFromAnAlbumRemovesTheSongFromStoreListsAndQueue() {
        val activity = start()
        // Night Drive keeps playing, so the queue must go on without the deleted song.
        play(activity, "Night Drive")
        val uri = song("Low Tide").uri
        // open the album from the Albums tab
        val albums = activity.findViewById<RecyclerView>(ViewIds.recycle_album_list)
        assertTrue(Harness.waitFor { "Quiet Rooms" in rows(albums, ViewIds.tv_album_name) })
        rows(albums, ViewIds.tv_album_name).getValue("Quiet Rooms").findViewById<View>(ViewIds.container_album).performClick()
        // The album's list exists only after the tap, so findViewById may be null until then and
        // the check stays false.
        assertTrue(Harness.waitFor { activity.findViewById<RecyclerView>(ViewIds.rv_song)?.let { rows(it).size == 2 } == true })
        val albumList = activity.findViewById<RecyclerView>(ViewIds.rv_song)
        assertEquals(setOf("Low Tide", "Morning Light"), rows(albumList).keys)

        choose(albumList, "Low Tide", R.id.delete_song)
        val dialog = ShadowDialog.getLatestDialog() as SweetAlertDialog
        assertTrue(Harness.visibleTexts(dialog.window!!.decorView).contains("Low Tide ?"))
        dialog.findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button).performClick()
        Harness.idle(100)
        assertTrue(Harness.visibleTexts(dialog.window!!.decorView).contains("Deleted !"))
        // The store row is gone: a query on its uri returns no rows.
        assertEquals(0, Harness.app().contentResolver.query(uri, null, null, null, null)!!.use { it.count })
        assertEquals(setOf("Morning Light"), rows(albumList).keys)
        assertTrue(Harness.waitFor { rows(songsTab(activity)).keys == setOf("Morning Light", "Night Drive", "Paper Boats") })
        val queue = activity.musicService!!.playlistSource!!
        // The media items' tags hold song ids. The queue keeps the Songs tab's order, without Low
        // Tide.
        assertEquals(listOf(song("Morning Light").id, song("Night Drive").id, song("Paper Boats").id),
            (0 until queue.size).map { queue.getMediaSource(it).mediaItem.playbackProperties!!.tag })
        // The success dialog closes on its own within this wait.
        Harness.idle(1500)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun deleteIsRefusedForThePlayingSongAndCancelKeepsTheSong() {
        val activity = start()
        play(activity, "Night Drive")
        choose(songsTab(activity), "Night Drive", R.id.delete_song)
        assertEquals(activity.getString(R.string.can_not_delete), ShadowToast.getTextOfLatestToast())
        // The playing song gets no confirmation dialog at all.
        assertEquals(null, ShadowDialog.getLatestDialog())

        choose(songsTab(activity), "Paper Boats", R.id.delete_song)
        val dialog = ShadowDialog.getLatestDialog() as SweetAlertDialog
        dialog.findViewById<View>(cn.pedant.SweetAlert.R.id.cancel_button).performClick()
        Harness.idle(100)
        assertFalse(dialog.isShowing)
        assertEquals("Paper Boats", stored(song("Paper Boats").uri, "title"))
        assertEquals(4, rows(songsTab(activity)).size)
        // Cancel leaves the store, the list and the queue at four songs.
        assertEquals(4, activity.musicService!!.playlistSource!!.size)
    }

    @Test
    fun shareSendsTheSongAsAudioWithAReadGrant() {
        val activity = start()
        choose(songsTab(activity), "Night Drive", R.id.share)
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals(song("Night Drive").uri, sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertEquals("audio/mp3", sent.type)
        // and is an infix call that binds tighter than !=, so the flags are masked before the
        // comparison.
        assertTrue(sent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun cutOpensTheTrimScreenWithTheSong() {
        val activity = start()
        choose(songsTab(activity), "Night Drive", R.id.cut_song)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(TrimAudioActivity::class.java.name, opened.component!!.className)
        // The song travels as a one-element parcelable list under the "song" key.
        assertEquals(listOf(song("Night Drive").id), opened.getParcelableArrayListExtra<Song>("song")!!.map { it.id })
    }
}
