/*
 * A switch gates a slider for setting the sleep timer, and the dialog mirrors countdown ticks from
 * MusicService. onCreate registers the dialog as the service's sleepTimerListener, and each
 * onSleepTimerTick then updates the labels, slider and switch. The slider starts blocked by
 * ConsumeTouchListener. Switching on swaps in TouchSwitch.allowTouch, and switching off swaps in
 * swallowTouch and cancels the timer. Dragging replaces the service's SleepTimer with one of
 * minutes × 60000 ms, or with none at 0.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.resources.ViewIds
import app.playback.SleepTimer
import best.audio.music.player.R
import com.lanradex.promusicplayer.service.MusicService
import hearsilent.discreteslider.DiscreteSlider

/**
 * Sets a sleep timer in MusicService and receives countdown updates through SleepTimerListener.
 */
class SleepTimerDialog(context: Context) : Dialog(context), MusicService.SleepTimerListener {
    var selectedMinutes = 0

    /**
     * Setting isChecked on a tick also fires the switch listener when the switch was off, which
     * unlocks the slider. The start label shows time + 1, so a time of 4 gives "5 " plus the unit.
     */
    override fun onSleepTimerTick(timeRemaining: String, time: Int) {
        (findViewById<View>(ViewIds.tv_remaining_time) as TextView).text = "$timeRemaining '"
        (findViewById<View>(ViewIds.discreteSlider) as DiscreteSlider).setProgress(time)
        (findViewById<View>(ViewIds.switch_time_sleep) as Switch).isChecked = true
        (findViewById<View>(ViewIds.tv_time_start) as TextView).text = "${time + 1} " + context.getString(R.string.unit_time)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_music_sleep_timer)
        setCancelable(true)
        val ref = this
        // Updates only arrive if a service instance exists when the dialog is created, and stop
        // when it closes.
        MusicService.instance?.sleepTimerListener = ref
        val slider = findViewById<View>(ViewIds.discreteSlider) as DiscreteSlider
        slider.setInactiveTrackColor(ContextCompat.getColor(getContext(), R.color.gray_btn_bg_color))
        // Until the switch is turned on, either by the user or by a tick, the slider swallows
        // every touch.
        slider.setOnTouchListener(ConsumeTouchListener.consumeTouch)
        (findViewById<View>(ViewIds.switch_time_sleep) as Switch).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton, on: Boolean) {
                // TouchSwitch.allowTouch returns false, so touches reach the slider while the
                // switch is on.
                if (on) {
                    slider.setTrackColor(ContextCompat.getColor(slider.context, R.color.track_color))
                    slider.setOnTouchListener(TouchSwitch.allowTouch)
                    return
                }
                // TouchSwitch.swallowTouch consumes touches, so the slider can't be dragged. Any
                // running timer is cancelled and both labels reset to 0.
                slider.setOnTouchListener(TouchSwitch.swallowTouch)
                val instance = MusicService.instance
                if (instance != null) {
                    val sleepTimer = instance.sleepTimer
                    if (sleepTimer != null) {
                        sleepTimer.cancel()
                    }
                }
                // Setting progress here is not from the user, so onValueChanged ignores it and
                // starts no timer.
                slider.setProgress(0)
                (findViewById<View>(ViewIds.tv_remaining_time) as TextView).text = "0" + context.getString(R.string.unit_time)
                (findViewById<View>(ViewIds.tv_time_start) as TextView).text = "0" + context.getString(R.string.unit_time)
            }
        })
        slider.setOnValueChangedListener(object : DiscreteSlider.OnValueChangedListener {

            override fun onValueChanged(minutes: Int, fromUser: Boolean) {
                // Only drags count, so the setProgress calls from ticks and from the switch change
                // no timer.
                if (fromUser) {
                    (findViewById<View>(ViewIds.tv_time_start) as TextView).text = "${minutes + 1}"


                    selectedMinutes = minutes
                    (findViewById<View>(ViewIds.tv_remaining_time) as TextView).text =
                        "$minutes" + context.getString(R.string.unit_time)
                    // With no service instance the labels still change, but no timer is set.
                    val instance = MusicService.instance
                    if (instance != null) {
                        // For example, 5 minutes gives 5 × 60 × 1000 = 300000 ms.
                        val time = minutes * 60L * 1000
                        val sleepTimer = instance.sleepTimer
                        if (sleepTimer != null) {
                            // The old timer is cancelled before it is replaced, so only one counts
                            // down. At 0 minutes none replaces it: the timer is off.
                            sleepTimer.cancel()
                        }
                        instance.sleepTimer =
                            if (minutes > 0) SleepTimer(instance, time, time, 1000L).start() else null
                    }
                    // At 0 the start label becomes "0" plus the unit, replacing the "1" written
                    // above.
                    if (minutes == 0) {
                        (findViewById<View>(ViewIds.tv_time_start)as TextView).text = "0" + context.getString(R.string.unit_time)
                    }
                }
            }
        })
    }

    override fun onStop() {
        // Clears the service's listener only if it still points to this dialog, so a newer dialog
        // that has registered since stays hooked up.
        if (MusicService.instance?.sleepTimerListener === this) MusicService.instance?.sleepTimerListener = null
        super.onStop()
    }
}
