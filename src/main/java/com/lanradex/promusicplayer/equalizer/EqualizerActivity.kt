/*
 * Rebuilds the player's audio effects each time this screen opens and ties its controls to them.
 * onCreate releases any Equalizer and BassBoost kept in AudioEffects and makes new ones on the
 * stored session. It then restores band levels, bass strength, volume and the on/off state into
 * both the effects and the bars. Every control writes to AudioEffects and to the live effect at
 * once, the bars doing so through BarListener.
 */
package com.lanradex.promusicplayer.equalizer

import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import app.ads.ui.AppResources
import app.audio.effects.AudioEffects
import app.resources.ViewIds
import best.audio.music.player.R
import com.lanradex.promusicplayer.service.MusicService

/**
 * Five bands, bass boost and volume for the player's audio session. The settings live in
 * AudioEffects, and the effects stay there after this screen closes.
 */
class EqualizerActivity : AppCompatActivity() {

    /**
     * Bar ids in band order: index i drives band i.
     */
    private val bandBars = arrayOf(
        ViewIds.mainVerticalSeekBar1, ViewIds.mainVerticalSeekBar2, ViewIds.mainVerticalSeekBar3,
        ViewIds.mainVerticalSeekBar4, ViewIds.mainVerticalSeekBar5
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_equalizer)
        window.setBackgroundDrawableResource(AppResources.backgroundDrawable)
        findViewById<View>(ViewIds.equalizer_back_btn).setOnClickListener { onBackPressed() }

        // New effects on the current session take over the stored settings from the old ones.
        val bassStrength: Short = AudioEffects.bassBoost?.roundedStrength ?: 0
        // The strength above must be read before this release, since a released effect can no
        // longer be queried.
        AudioEffects.equalizer?.release()
        AudioEffects.bassBoost?.release()
        val equalizer = Equalizer(0, AudioEffects.sessionId)
        val bassBoost = BassBoost(0, AudioEffects.sessionId)
        AudioEffects.equalizer = equalizer
        AudioEffects.bassBoost = bassBoost

        // Levels are in millibels; a bar runs from the lowest level (0) to the highest.
        val minLevel = equalizer.bandLevelRange[0]
        val maxLevel = equalizer.bandLevelRange[1]
        // A device with 5 bands fills all five bars; one with 3 sets only bars 1 to 3 and leaves
        // the last two, and their stored levels, untouched.
        for (band in 0 until minOf(bandBars.size, equalizer.numberOfBands.toInt())) {
            equalizer.setBandLevel(band.toShort(), AudioEffects.bandLevels[band].toShort())
            findViewById<SeekBar>(bandBars[band]).apply {
                // With a range of -1500 to 1500, max is 3000, a stored level of 0 shows as
                // progress 1500, and dragging to 500 stores -1000.
                max = maxLevel - minLevel
                progress = AudioEffects.bandLevels[band] - minLevel
                setOnSeekBarChangeListener(BarListener {
                    AudioEffects.bandLevels[band] = it + minLevel
                    equalizer.setBandLevel(band.toShort(), (it + minLevel).toShort())
                })
            }
        }

        bassBoost.setStrength(bassStrength)
        bassBoost.setEnabled(AudioEffects.bassBoostEnabled)
        findViewById<SeekBar>(ViewIds.controllerBass).apply {
            // 1000 is BassBoost's top strength, so progress maps one to one onto strength.
            max = 1000
            progress = bassStrength.toInt()
            setOnSeekBarChangeListener(BarListener {
                bassBoost.setStrength(it.toShort())
                // The boost is on only while strength is above 0; dragging to 0 turns it off and
                // saves that state.
                AudioEffects.bassBoostEnabled = it > 0
                bassBoost.setEnabled(it > 0)
            })
        }

        findViewById<SeekBar>(ViewIds.controller_volume).apply {
            max = 100
            // Stored volume is a 0.0 to 1.0 fraction: 0.35 shows as 35, and toInt also truncates
            // 0.356 to 35.
            progress = (AudioEffects.volume * 100).toInt()
            setOnSeekBarChangeListener(BarListener {
                AudioEffects.volume = it / 100.0
                // Without a running service, only the stored value changes.
                MusicService.instance?.player?.volume = it / 100f
            })
        }

        // While the equalizer is off, equalizerBlocker covers the bands.
        fun switchEqualizer(on: Boolean) {
            AudioEffects.equalizerEnabled = on
            equalizer.setEnabled(on)
            findViewById<View>(ViewIds.equalizerBlocker).visibility = if (on) View.GONE else View.VISIBLE
        }
        // Applied before the switch gets its listener, so setting isChecked below fires no
        // callback.
        switchEqualizer(AudioEffects.equalizerEnabled)
        findViewById<CompoundButton>(ViewIds.equalizer_switch).apply {
            isChecked = AudioEffects.equalizerEnabled
            setOnCheckedChangeListener { _, on -> switchEqualizer(on) }
        }
    }

    /** Hands each user move of a bar to onChange. */
    class BarListener(private val onChange: (Int) -> Unit) : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Skips the progress set in onCreate, so restoring a bar writes nothing back.
            if (fromUser) onChange(progress)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
        }
    }
}
