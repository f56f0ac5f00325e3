/*
 * Lets the user pick a range of one song, preview it, and pass it on to a save dialog. onCreate
 * takes the first Song from the intent, draws a waveform picture, reads the duration and prepares
 * an ExoPlayer preview. Range seekbar moves update trimStartMs and trimEndMs, and the progress and
 * end-of-playback callbacks keep the preview looping inside that range. PickiT resolves the song
 * to a file path off the main flow, and its completion callback fills audioInfo, which the done
 * button needs. applyAudioAs sets system default sounds; when write-settings permission is missing
 * it stores type and Uri so onActivityResult can retry after the settings screen returns.
 */
package com.lanradex.promusicplayer.ui.activitys

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Toast

import best.audio.music.player.R

import app.resources.audio.trim.AudioCutter
import app.ads.ui.AdLoadFailedListener
import app.ads.ui.TrimNativeAdLoadedListener
import app.dialog.SaveTrimDialog
import app.library.model.LastWaveform
import app.library.model.Song
import app.prefs.PreferenceStore
import app.seekbar.OnRangeSeekbarChangeListener
import app.seekbar.OnSeekbarFinalValueListener

import com.bumptech.glide.Glide
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.hbisoft.pickit.PickiT
import com.hbisoft.pickit.PickiTCallbacks

import com.google.android.exoplayer2.ui.PlayerControlView
import com.lanradex.promusicplayer.service.MusicService

import androidx.appcompat.app.AppCompatActivity

import kotlinx.android.synthetic.main.activity_trim_audio.*

import java.util.Random

class TrimAudioActivity : AppCompatActivity(), Player.EventListener, PickiTCallbacks {

    lateinit var audioPlayer: SimpleExoPlayer
    lateinit var pickiT: PickiT
    /**
     * Trim bounds in milliseconds. The range seekbar listener writes them, and the done button,
     * progress listener and STATE_ENDED handler read them.
     */
    @JvmField var trimStartMs = 0L
    @JvmField var trimEndMs = 0L
    /**
     * Stays null until PickiTonCompleteListener gets a path and AudioCutter.create returns an
     * object.
     */
    @JvmField var audioInfo: AudioCutter? = null
    /**
     * ringtoneUri and ringtoneType hold the last request from applyAudioAs so that it can be
     * replayed once the permission screen returns.
     */
    var ringtoneUri: Uri? = null
    /**
     * Request code that onActivityResult matches to recognise the return from the write-settings
     * screen.
     */
    val manageSettingsRequest = 9
    var ringtoneType: Int = 1
    var nativeAd: UnifiedNativeAd? = null


    /**
     * Handles the done button. It stops the preview first, so playback does not continue behind
     * the dialog or toast.
     */
    class TrimDoneListener(
        private val song: Song,
        private val activity: TrimAudioActivity
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            activity.audioPlayer.playWhenReady = false
            if (activity.audioInfo != null) {

                // Integer division in whole seconds. For example, 7000 to 12500 ms gives 5500 /
                // 1000 = 5, which is under 6 and shows the too-small toast.
                val trimDuration =
                    (activity.trimEndMs - activity.trimStartMs) / 1000
                if (trimDuration < 6) {
                    Toast.makeText(
                        activity,
                        activity.getString(R.string.too_small_error),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // The dialog receives the song title with "1" appended, plus the artist name.
                    SaveTrimDialog(
                        activity,
                        activity.resources,
                        song.title +"1",
                        song.artistName
                    )
                        .show()
                }
            } else {
                Toast.makeText(
                    activity,
                    "Something went wrong!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    // Pauses the music service's player while this one is active
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) {
            // Uses MusicService.instance with !!, so this expects the music service to be alive
            // whenever the preview starts playing.
            if (MusicService.instance!!.player.playWhenReady) {
                MusicService.instance!!.player.playWhenReady = false
            }
        }
    }

    /**
     * Rounds seconds to the nearest frame index. For example, 2.0 s at 44100 Hz with 1152 samples
     * per frame gives 76.56 + 0.5, which becomes 77.
     */
    fun secondsToFrame(value: Double, audio: AudioCutter): Int {
        return (value * 1.0 * audio.sampleRate() / audio.samplesPerFrame() + 0.5).toInt()
    }

    /**
     * Returns true only on API 23 and above when the app may already write system settings.
     * Otherwise it opens the manage-write-settings screen for this package and returns false, and
     * the caller drops the request until onActivityResult.
     */
    fun ensureWriteSettings(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                return true
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    intent.data = Uri.parse("package:" + packageName)
                    startActivityForResult(intent, manageSettingsRequest)
                }
            }
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Retries the stored request only if permission was actually granted on the settings
        // screen. Declining leaves nothing applied.
        if (requestCode == manageSettingsRequest) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {
                    if (ringtoneUri != null) {
                        applyAudioAs(ringtoneType, ringtoneUri!!)
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Each branch first records type and Uri before checking permission, so a pending permission
     * screen can complete the same request later.
     */
    fun applyAudioAs(type: Int, audioUri: Uri) {
        when (type) {
            RingtoneManager.TYPE_RINGTONE -> {
                ringtoneType = RingtoneManager.TYPE_RINGTONE
                ringtoneUri = audioUri
                if (ensureWriteSettings()) {
                    RingtoneManager.setActualDefaultRingtoneUri(
                        this,
                        RingtoneManager.TYPE_ALARM,
                        audioUri
                    )
                    Toast.makeText(
                        this,
                        R.string.default_alarm_success_message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            RingtoneManager.TYPE_NOTIFICATION -> {
                ringtoneType = RingtoneManager.TYPE_NOTIFICATION
                ringtoneUri = audioUri
                if (ensureWriteSettings()) {
                    RingtoneManager.setActualDefaultRingtoneUri(
                        this,
                        RingtoneManager.TYPE_NOTIFICATION,
                        audioUri
                    )
                    Toast.makeText(
                        this,
                        R.string.default_notification_success_message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            3 -> {
                ringtoneType = 3
                ringtoneUri = audioUri
                if (ensureWriteSettings()) {
                    RingtoneManager.setActualDefaultRingtoneUri(
                        this,
                        RingtoneManager.TYPE_RINGTONE,
                        audioUri
                    )
                    Toast.makeText(
                        this,
                        R.string.default_ringtone_success_message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            // Type 0 only reports success and signals the music service that its song list
            // changed. It touches no system setting.
            0 -> {
                Toast.makeText(
                    this,
                    R.string.saved,
                    Toast.LENGTH_SHORT
                ).show()
                MusicService.instance?.songsChanged?.value = true

                // Writing the same current song back while the service is playing re-runs anything
                // that reacts to currentSong being assigned.
                if (MusicService.instance!!.player.playWhenReady) {
                    val song = MusicService.instance!!.currentSong.value
                    MusicService.instance!!.currentSong.value = song
                }
            }

        }
    }

    override fun onBackPressed() {
        // The isInitialized check guards release in case back is pressed before onCreate built the
        // player.
        if (::audioPlayer.isInitialized) {
            audioPlayer.playWhenReady = false
            audioPlayer.release()
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trim_audio)
        pickiT = PickiT(this, this, this)
        // The PRO version shows no ad here.
        if (!PreferenceStore.isRunning) {
        // Create a new ad loader
        val unitId = getString(R.string.native_ad)
        // Loads a native ad into this activity through TrimNativeAdLoadedListener, with
        // AdLoadFailedListener handling failures. Video ads start muted.
        val builder = AdLoader.Builder(this, unitId)

        // Callbacks can also be specified for unified ad formats
        builder.forUnifiedNativeAd(TrimNativeAdLoadedListener(this))

        val videoOptions = VideoOptions.Builder()
            .setStartMuted(true)
            .build()
        val adOptions = NativeAdOptions.Builder()
            .setVideoOptions(videoOptions)
            .build()
        builder.withNativeAdOptions(adOptions)

        // Callbacks can be specified for ad lifecycle events and user actions
        val adLoader = builder.withAdListener(AdLoadFailedListener(this))
            .build()

        // Perform the ad fetching and display
        val adRequest = AdRequest.Builder()
            .build()
        adLoader.loadAd(adRequest)
        }

        // Built before the intent is read, so onDestroy always has a player to release even when
        // no song was passed.
        audioPlayer = SimpleExoPlayer.Builder(this).build()

        trim_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        val list = intent.getParcelableArrayListExtra<Song>("song")
        // With a missing extra the rest of setup is skipped: no media, seekbar ranges or
        // done-button handler. Only the first song in the list is used.
        if (list != null) {
            val song = list[0]

        // The path arrives later through PickiTonCompleteListener. Until then audioInfo is null
        // and the done button shows the error toast.
        pickiT.getPath(song.uri, Build.VERSION.SDK_INT)
        var seconds = 0L
        tv_song_info.text = song.title + " - " + song.artistName
        var waveform: Int
        // A new song gets a random picture 1–6 that differs from the last one shown. The same song
        // reuses the number saved under its id, and a stored 0 means none was saved, so it rolls
        // again.
        if (LastWaveform.songId != song.id) {
            do {
                waveform = Random().nextInt(6) + 1
            } while (LastWaveform.image == waveform)
        }else{
            waveform = Integer.parseInt(
                PreferenceStore.getPreference(
                    this,
                    song.id.toString(),
                    0
                ).toString()
            )
            if (waveform == 0){
                do {
                    waveform = Random().nextInt(6) + 1
                } while (LastWaveform.image == waveform)
            }
        }
        // Remembers the song and picture so the next screen can avoid repeating the same image.
        LastWaveform.songId = song.id
        LastWaveform.image = waveform
        // Each case loads one of six drawables and saves its number under the song id, so
        // reopening the same song shows the same picture.
        when (waveform) {
            1 -> {
                Glide.with(this).load(R.drawable.a1).into(img_wav)
                PreferenceStore.setPreference(this, song.id.toString(), 1)
            }
            2 -> {
                Glide.with(this).load(R.drawable.a2).into(img_wav)
                PreferenceStore.setPreference(this, song.id.toString(), 2)
            }
            3 -> {
                Glide.with(this).load(R.drawable.a3).into(img_wav)
                PreferenceStore.setPreference(this, song.id.toString(), 3)
            }
            4 -> {
                Glide.with(this).load(R.drawable.a4).into(img_wav)
                PreferenceStore.setPreference(this, song.id.toString(), 4)
            }
            5 -> {
                Glide.with(this).load(R.drawable.a5).into(img_wav)
                PreferenceStore.setPreference(this, song.id.toString(), 5)
            }
            6 -> {
                Glide.with(this).load(R.drawable.a6).into(img_wav)
                PreferenceStore.setPreference(this, song.id.toString(), 6)
            }
        }

        // If the retriever throws or reports no duration, seconds stays 0 and every seekbar ends
        // up with a range of 0..0.
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(this, song.uri)
            val time =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            if (time != null) {
                // Duration metadata is in milliseconds and is truncated to whole seconds. For
                // example, "215340" becomes 215, so the seekbar maximum is 215000.
                seconds = java.lang.Long.parseLong(time) / 1000
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            retriever.release()
        }
        val dataSourceFactory = DefaultDataSourceFactory(
            this,
            Util.getUserAgent(this, "music")
        )
        val extractorsFactory = DefaultExtractorsFactory()
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
            .createMediaSource(song.uri)
        audioPlayer.addListener(this)
        audioPlayer.prepare(mediaSource)
        // Prepared but paused; playback starts only from player_view_control.
        audioPlayer.playWhenReady = false

        //Set up RangeSeekbar views
        range_seek_bar.setMinStartValue(0f)
        range_seek_bar.setMinValue(0f)
        // apply() is called after setting the start value and again after the maximum, so each
        // change takes effect.
        range_seek_bar.setMaxStartValue(seconds * 1000f)
        range_seek_bar.apply()
        range_seek_bar.setMaxValue(seconds * 1000f)
        range_seek_bar.apply()
        seekbar_controller.visibility = View.VISIBLE
        seekbar_controller.setMinStartValue(0f)
        seekbar_controller.setMinValue(0f)
        seekbar_controller.setMaxValue(seconds * 1000f)
        seekBar2.setMinStartValue(0f)
        seekBar2.setMinValue(0f)
        seekBar2.setMaxValue(seconds * 1000f)

        player_view_control.setPlayer(audioPlayer)
        // Runs on each progress tick. It moves the playhead bars, and once the position passes
        // trimEndMs it jumps back to trimStartMs. For example, with a range of 10000–30000,
        // position 30400 seeks to 10000, so the preview loops inside the trim range.
        player_view_control.setProgressUpdateListener(object : PlayerControlView.ProgressUpdateListener {
            override fun onProgressUpdate(position: Long, bufferedPosition: Long) {
                seekBar2.label = timeLabel(position / 1000)
                seekBar2.setMinStartValue(position.toFloat())
                seekBar2.apply()
                if (position <= trimEndMs) {
                    seekbar_controller.setMinStartValue(position.toFloat())
                    seekbar_controller.apply()
                } else {
                    seekbar_controller.setMinStartValue(trimStartMs.toFloat())
                    seekbar_controller.apply()
                    seekPlayer(trimStartMs)
                }
            }
        })

        range_seek_bar.setOnRangeSeekbarChangeListener(object : OnRangeSeekbarChangeListener {
            override fun valueChanged(minValue: Number, maxValue: Number?) {
                // Seeks only when the start thumb moved, so dragging just the end thumb does not
                // interrupt playback.
                if (minValue != trimStartMs) {
                    seekbar_controller.setMinStartValue(minValue.toFloat())
                    seekbar_controller.apply()
                    seekPlayer(minValue.toLong())
                }
                trimStartMs = minValue.toLong()
                trimEndMs = maxValue as Long
                tv_time_start.text = timeLabel(minValue.toLong() / 1000)
                tv_time_end.text = timeLabel(maxValue.toLong() / 1000)
                // Subtracts whole seconds of each bound. For example, 65900 and 4100 give 65 − 4 =
                // 61, shown as "1:01".
                tv_time_trim.text =
                    timeLabel(maxValue.toLong() / 1000 - minValue.toLong() / 1000)
            }
        })

        seekbar_controller.setOnSeekbarFinalValueListener(object : OnSeekbarFinalValueListener {
            override fun finalValue(value: Number?) {
                val value = value as Long
                // Seeks only strictly inside the range. With bounds 5000–20000, the value 5000 is
                // ignored, 5001 seeks, and 20000 is ignored.
                if ((trimStartMs + 1) <= value && trimEndMs > value) {
                    seekPlayer(value)
                }
            }
        })

        trim_done.setOnClickListener(TrimDoneListener(song, this))
    }
        val isRunning = PreferenceStore.isRunning
    }


    override fun onDestroy() {
        audioPlayer.release()
        super.onDestroy()
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // When playback reaches the end of the file, it rewinds to the trim start and moves the
        // controller thumb there. playWhenReady stays as it was.
        if (playbackState == Player.STATE_ENDED) {
            seekbar_controller.setMinStartValue(trimStartMs.toFloat())
            seekbar_controller.apply()
            seekPlayer(trimStartMs)
        }
    }

    private fun seekPlayer(position: Long) {
        // Seeks within the current window, since only one media source is ever prepared.
        audioPlayer.seekTo(audioPlayer.currentWindowIndex, position)
    }

    /**
     * Formats whole seconds as minutes:seconds. For example, 125 gives "2:05", and 3725 gives
     * "62:05" because there is no hours field.
     */
    private fun timeLabel(seconds: Long) = String.format("%01d:%02d", seconds / 60, seconds % 60)

    override fun PickiTonCompleteListener(
        path: String?,
        wasDriveFile: Boolean,
        wasUnknownProvider: Boolean,
        wasSuccessful: Boolean,
        reason: String?
    ) {
        // A null path leaves audioInfo and tv_info untouched. A path for which AudioCutter.create
        // returns null sets tv_info to an empty string.
        if (path != null) {
            audioInfo = AudioCutter.create(path)
            var info = ""
            if (audioInfo != null) {
                // Builds a summary such as type, sample rate, bitrate and length from the parsed
                // file, with each value filled through %s.
                info =
                    String.format(
                        "%s, %s Hz, %s kbps, %s seconds",
                        audioInfo?.fileType(),
                        audioInfo?.sampleRate(),
                        audioInfo?.bitrateKbps(),
                        audioInfo?.durationSeconds()
                    )
            }
            tv_info.text = info
        }
    }

    /**
     * This callback and the two below are required by PickiTCallbacks and need no action here.
     */
    override fun PickiTonUriReturned() {
    }

    override fun PickiTonStartListener() {
    }

    override fun PickiTonProgressUpdate(progress: Int) {
    }

}
