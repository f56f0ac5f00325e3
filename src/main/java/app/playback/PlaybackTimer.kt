package app.playback

import android.os.CountDownTimer
import com.lanradex.promusicplayer.service.MusicService

class PlaybackTimer(val service: MusicService, millisInFuture: Long,
                    countDownInterval:Long): CountDownTimer(millisInFuture, countDownInterval) {

    override fun onFinish() {
        // Throws if ratePromptDue holds no value; posts true only when it is currently false.
        if(!service.ratePromptDue.value!!){
            service.ratePromptDue.postValue(true)
        }
        service.ratePromptTimer?.cancel()
        service.ratePromptTimer = null
    }

    override fun onTick(millisUntilFinished: Long) {

    }
}
