package app.playback

import android.os.CountDownTimer
import com.lanradex.promusicplayer.service.MusicService

class PlaybackTimer(val service: MusicService, millisInFuture: Long,
                    countDownInterval:Long): CountDownTimer(millisInFuture, countDownInterval) {

    override fun onFinish() {
        // Throws if isShuffling holds no value; posts true only when it is currently false.
        if(!service.isShuffling.value!!){
            service.isShuffling.postValue(true)
        }
        service.pauseTimer?.cancel()
        service.pauseTimer = null
    }

    override fun onTick(millisUntilFinished: Long) {

    }
}
