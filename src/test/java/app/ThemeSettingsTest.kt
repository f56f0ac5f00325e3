/*
 * Tests the theme picker, the settings screen and the equalizer, all reached from the drawer. Each
 * choice must show on the open main screen at once and again after a simulated restart. The static
 * AppResources and AudioEffects fields outlive an activity in the test JVM. newProcess therefore
 * resets them before every test, and restart calls it between destroying one main screen and
 * starting the next. Whatever the new screen still shows must then come from stored state. open
 * taps a drawer item and builds the activity that tap recorded.
 */
package app

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.media.audiofx.Equalizer
import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.ads.ui.AppResources
import app.audio.effects.AudioEffects
import app.prefs.PreferenceStore
import app.resources.ViewIds
import best.audio.music.player.R
import com.google.android.material.tabs.TabLayout
import com.lanradex.promusicplayer.equalizer.EqualizerActivity
import com.lanradex.promusicplayer.service.MusicService
import com.lanradex.promusicplayer.ui.activitys.MainActivity
import com.lanradex.promusicplayer.ui.activitys.SettingActivity
import com.lanradex.promusicplayer.ui.activitys.ThemePickerActivity
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Optional
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowEqualizer
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ThemeSettingsTest {
    /** AppResources lives as long as the process: a new process starts from its defaults again. */
    @Before
    fun newProcess() {
        AppResources.backgroundDrawable = R.drawable.mbg1
        AppResources.accentColor = R.color.orange
        // Fresh LiveData objects carry no values or observers over from an earlier test's screens.
        AppResources.backgroundChanged = MutableLiveData()
        AppResources.accentColorChanged = MutableLiveData()
        // The equalizer test waits for this to become the player's session id.
        AudioEffects.sessionId = 0
    }

    private fun restart(main: ActivityController<MainActivity>): MainActivity {
        // The old screen is fully torn down before the statics are reset.
        main.pause().stop().destroy()
        newProcess()
        return Harness.startMain().get()
    }

    /** Taps the drawer item and builds the screen it starts. */
    private fun <T : Activity> open(main: MainActivity, item: Int, screen: Class<T>): T {
        main.findViewById<View>(item).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    private fun row(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * The resource id the window background was inflated from, as recorded by Robolectric's
     * drawable shadow.
     */
    private fun windowBackground(activity: Activity) = shadowOf(activity.window.decorView.background).createdFromResId

    private fun panelColor(main: MainActivity) =
        (main.findViewById<View>(ViewIds.mini_player_control_container).background as ColorDrawable).color

    private fun selectedTabColor(main: MainActivity) = main.findViewById<TabLayout>(ViewIds.tabs).tabTextColors!!
        .getColorForState(intArrayOf(android.R.attr.state_selected), 0)

    @Test
    fun pickedBackgroundRethemesTheMainScreenAtOnceAndAfterARestart() {
        val controller = Harness.startMain()
        val main = controller.get()
        val picker = open(main, ViewIds.themes, ThemePickerActivity::class.java)
        val list = picker.findViewById<RecyclerView>(R.id.rv_themes_picker)
        list.scrollToPosition(10)
        Harness.idle(100)
        // With the default background, the row at position 10 carries the check mark.
        assertEquals(View.VISIBLE, row(list, 10).findViewById<View>(ViewIds.img_choose).visibility)

        list.scrollToPosition(2)
        Harness.idle(100)
        // Position 2 is bg3, as the preference and window checks below show.
        row(list, 2).findViewById<View>(ViewIds.image_theme).performClick()
        Harness.idle(100)
        assertEquals(View.VISIBLE, row(list, 2).findViewById<View>(ViewIds.img_choose).visibility)
        // Only the chosen row stays marked.
        assertEquals(View.GONE, row(list, 1).findViewById<View>(ViewIds.img_choose).visibility)
        assertEquals(R.drawable.bg3, PreferenceStore.getPreference(picker, "appBackground", 0))
        // The open main screen changed at once, without being recreated.
        assertEquals(R.drawable.bg3, windowBackground(main))
        assertEquals(ContextCompat.getColor(main, R.color.bg3_panel), panelColor(main))
        shadowOf(picker).clickMenuItem(android.R.id.home)
        assertTrue(picker.isFinishing)

        val again = restart(controller)
        // After the reset, only the stored preference can bring bg3 back.
        assertEquals(R.drawable.bg3, windowBackground(again))
        assertEquals(ContextCompat.getColor(again, R.color.bg3_panel), panelColor(again))
    }

    @Test
    fun tappedAccentColourRecoloursTabsAndLabelsAtOnceAndAfterARestart() {
        val controller = Harness.startMain()
        val main = controller.get()
        val settings = open(main, ViewIds.nav_setting, SettingActivity::class.java)
        val list = settings.findViewById<RecyclerView>(ViewIds.rv_choose_color)
        // Row 1 of the colour list is pink, as the checks below show.
        row(list, 1).findViewById<View>(ViewIds.image_bg_color).performClick()
        Harness.idle(100)
        val pink = ContextCompat.getColor(main, R.color.pink)
        assertEquals(View.VISIBLE, row(list, 1).findViewById<View>(ViewIds.img_color_choose).visibility)
        assertEquals(pink, selectedTabColor(main))
        assertEquals(pink, main.findViewById<TextView>(ViewIds.tv_mini_song_name).currentTextColor)

        assertEquals(pink, selectedTabColor(restart(controller)))
    }

    @Test
    fun headsetSwitchIsKeptAndMakesThePlayerPauseWhenTheHeadsetIsUnplugged() {
        val controller = Harness.startMain()
        val settings = open(controller.get(), ViewIds.nav_setting, SettingActivity::class.java)
        // Sets the player to play, sends the headset-unplug broadcast and idles. It returns true
        // when the player has paused in response.
        val unplug = {
            MusicService.instance!!.player.playWhenReady = true
            settings.sendBroadcast(android.content.Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
            Harness.idle(100)
            !MusicService.instance!!.player.playWhenReady
        }
        // The switch starts off, so unplugging leaves playback running.
        assertFalse(unplug())
        settings.findViewById<Switch>(ViewIds.switch_pause_headset_disconnect).performClick()
        assertEquals(true, PreferenceStore.getPreference(settings, "HANDLE_AUDIO_BEING_NOISY", false))
        assertTrue(unplug())

        // a new process: the service reads the value, the switch shows it
        val main = restart(controller)
        // After the restart the pausing still works, and a new settings screen shows the switch
        // checked.
        assertTrue(unplug())
        assertTrue(open(main, ViewIds.nav_setting, SettingActivity::class.java)
            .findViewById<Switch>(ViewIds.switch_pause_headset_disconnect).isChecked)
    }

    @Test
    fun autoStartShowsTheToastOnAPhoneWithoutAMakerScreen() {
        val settings = open(Harness.startMain().get(), ViewIds.nav_setting, SettingActivity::class.java)
        settings.findViewById<View>(ViewIds.tv_auto_start).performClick()
        assertEquals("Please go to the device's settings to enable this feature", ShadowToast.getTextOfLatestToast())
        // No maker-specific settings screen is started.
        assertNull(shadowOf(settings).nextStartedActivity)
    }

    /** A device's equalizer reports its level range; Robolectric's reports none. */
    @Implements(Equalizer::class)
    class DeviceEqualizer : ShadowEqualizer() {
        /**
         * ByteBuffer equality compares the remaining bytes, so a flipped buffer holding only the
         * parameter id matches a level-range query. The answer is two shorts, lowest level then
         * highest: -1500 and 1500.
         */
        override fun getDefaultParameter(parameter: ByteBuffer): Optional<ByteBuffer> =
            if (parameter == bytes { putInt(Equalizer.PARAM_LEVEL_RANGE) }) Optional.of(bytes { putShort(-1500).putShort(1500) })
            else super.getDefaultParameter(parameter)

        /**
         * Four bytes in native order, filled by the caller and flipped so that only the written
         * bytes remain readable.
         */
        private fun bytes(fill: ByteBuffer.() -> Unit) =
            ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).apply(fill).apply { flip() }
    }

    @Test
    @Config(shadows = [DeviceEqualizer::class])
    fun bandMovedOnTheEqualizerIsReadBackFromThePlayersSession() {
        val main = Harness.startMain().get()
        val songs = main.findViewById<RecyclerView>(ViewIds.recycle_song_list)
        assertTrue(Harness.waitFor(30000) { songs.findViewHolderForAdapterPosition(0) != null })
        row(songs, 0).performClick()
        val player = MusicService.instance!!.player
        // The effects must sit on the player's session before the equalizer screen opens.
        assertTrue(Harness.waitFor(30000) { AudioEffects.sessionId == player.audioSessionId })

        val bar = open(main, ViewIds.nav_equalizer, EqualizerActivity::class.java).findViewById<SeekBar>(ViewIds.mainVerticalSeekBar3)
        val args = Bundle().apply { putFloat(AccessibilityNodeInfo.ACTION_ARGUMENT_PROGRESS_VALUE, bar.max.toFloat()) }
        // The accessibility action moves the bar to its maximum as a user's drag would, through
        // the bar's change listener.
        assertTrue(bar.performAccessibilityAction(AccessibilityAction.ACTION_SET_PROGRESS.id, args))

        // the screen's Equalizer was made on AudioEffects.sessionId, the player's session (Robolectric's SDK 35
        // effects do not record their session)
        val equalizer = AudioEffects.equalizer!!
        // The top of the reported range, 1500, reached band 2, so this bar drives that band.
        assertEquals(1500.toShort(), equalizer.getBandLevel(2))
    }
}
