/*
 * Counts down to pausing playback. Each tick reports the remaining time to the service's
 * sleepTimerListener as minutes:seconds, and finishing stops playback and clears the service's
 * reference to this timer.
 */
package app.playback

import android.os.CountDownTimer
import com.lanradex.promusicplayer.service.MusicService

class SleepTimer(val service: MusicService, duration: Long, millisInFuture: Long, countDownInterval:Long):
    CountDownTimer(millisInFuture, countDownInterval)  {

    override fun onFinish() {
        service.player.playWhenReady = false
        service.sleepTimer = null
    }

    override fun onTick(millis: Long) {
        // Example: 125500 ms gives 125 s, then 2 minutes and 5 seconds, padded to "2:05".
        var time = millis
        time /= 1000
        val minutes = (time / 60).toInt()
        time -= (minutes * 60).toLong()
        val seconds = time
        //init string
        service.sleepTimerSeconds = seconds.toString()
        if (service.sleepTimerSeconds.toInt() < 10) {
            service.sleepTimerSeconds = "0"+  service.sleepTimerSeconds
        }
        service?.sleepTimerListener?.onSleepTimerTick("$minutes:${service.sleepTimerSeconds}", minutes)
    }
}
