/*
 * Process-wide singleton that holds shared audio-effect state: session id, enable flags, band
 * levels, equalizer and bass boost objects, volume and preset index.
 */
package app.audio.effects

import android.annotation.SuppressLint
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer

@SuppressLint("StaticFieldLeak")
object AudioEffects {

    val instance: AudioEffects? = null

    var sessionId: Int = 0
    var bassBoostEnabled: Boolean = false
    var equalizerEnabled: Boolean = true
    /**
     * Always five entries; the array reference is fixed but its elements can be changed.
     */
    val bandLevels: IntArray = IntArray(5)
    var listener: AudioEffectListener? = null

    var equalizer: Equalizer? = null
    var volume: Double = 1.0
    var bassBoost: BassBoost? = null
    var presetIndex: Short = -1
}
