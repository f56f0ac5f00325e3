/*
 * A bound Android service that owns one ExoPlayer and plays a queue of songs. playList copies the
 * songs, builds a ConcatenatingMediaSource whose items createMediaSource tags with each song id,
 * prepares the player and seeks through playSongAt. Player callbacks then map the current tag back
 * to a Song in songs to publish currentSong and isPlaying, switch the notification actions, record
 * the last played id in the database and preferences, and start a rating prompt timer. Clients
 * reach the service through MusicBinder or the static instance. onCreate must run before any other
 * member, because player, notificationHelper and dataSourceFactory are lateinit.
 */
package com.lanradex.promusicplayer.service

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.CountDownTimer
import android.os.IBinder
import android.text.TextUtils
import android.widget.Toast
import app.audio.effects.AudioEffects
import app.library.model.Song
import app.playback.NotificationHelper
import app.playlist.db.PlaylistSongEntity
import app.prefs.PreferenceStore
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.lanradex.promusicplayer.repository.db.PlaylistSongDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import androidx.lifecycle.MutableLiveData
import app.playback.PlaybackTimer
import java.util.ArrayList

class MusicService : Service(), Player.EventListener {
    companion object {
        /**
         * Assigned only in onCreate, so it stays null until the service has been created once.
         */
        var instance: MusicService? = null
        /** Listening time after which PlaybackTimer asks for a rating. */
        const val RATE_PROMPT_LISTENING_MS = 5 * 60 * 1000L
    }
    /**
     * songs is lateinit, so reading it before onCreate or playList assigns it would throw
     * UninitializedPropertyAccessException; callers check this first.
     */
    fun hasSongs(): Boolean {
        return this::songs.isInitialized
    }
    lateinit var player: SimpleExoPlayer
    private lateinit var dataSourceFactory: DefaultDataSourceFactory
    /**
     * Rebuilt by playList and onPlayerError from songs in order, so a window index in the player
     * is also a position in songs.
     */
    var playlistSource: ConcatenatingMediaSource? = null
    lateinit var songs: MutableList<Song>
    var sleepTimer: CountDownTimer? = null
    var ratePromptTimer: CountDownTimer? = null
    var sleepTimerListener: SleepTimerListener? = null
    private val binder =
        MusicBinder()
    private lateinit var notificationHelper: NotificationHelper

    val currentSong = MutableLiveData<Song>()
    val isPlaying = MutableLiveData<Boolean>()
    val songsChanged = MutableLiveData<Boolean>(false)
    /**
     * Holds -1 until the first playList call; together with the song list it decides whether
     * playList can reuse the prepared queue.
     */
    var playType: Any = -1
    val playlistSongsAdded = MutableLiveData<Boolean>(false)
    /**
     * -1 means no song has been recorded yet, so the first track change always inserts a row.
     */
    private var lastPlayedId = -1
    private var autoPlay = true
    var showPanelOnPlay = true
    private var repeatMode =
        Player.REPEAT_MODE_ONE
    var sleepTimerSeconds = "0"
    val ratePromptDue = MutableLiveData<Boolean>(false)
    var adClickCount = 5

    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        if (!hasSongs()) {
            songs = ArrayList<Song>()
            dataSourceFactory = DefaultDataSourceFactory(this, Util.getUserAgent(this, "music"))
            val audioAttributes = AudioAttributes.Builder()
                    .setContentType(C.CONTENT_TYPE_MUSIC)
                    .setUsage(C.USAGE_MEDIA)
                    .build()
            val trackSelector = DefaultTrackSelector(this)
            player = SimpleExoPlayer.Builder(this).build()
            player.volume = 1f
            player.addListener(this)
            player.addAnalyticsListener(EventLogger(trackSelector))
            // Let the player manage audio focus for these attributes
            player.setAudioAttributes(audioAttributes, true)
            (PreferenceStore.getPreference(this, "HANDLE_AUDIO_BEING_NOISY", false) as? Boolean)?.let {
                player.setHandleAudioBecomingNoisy(it)
            }
            notificationHelper =
                NotificationHelper(this)
        }
    }

    override fun onDestroy() {
        sleepTimer?.cancel()
        ratePromptTimer?.cancel()
        player.apply {
            removeListener(this@MusicService)
            release()
        }
        stopSelf()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.action
            ?.let {
                // Intents without an action, or with an action not listed below, change nothing.
                if (TextUtils.isEmpty(it)) return START_NOT_STICKY
                when (it) {
                    "action_play" -> player.playWhenReady = false
                    "action_pause" -> player.playWhenReady = true
                    "action_next" ->
                        if (player.nextWindowIndex != C.INDEX_UNSET) player.seekTo(
                            this.player.nextWindowIndex,
                            C.TIME_UNSET
                        )
                    "action_previous" ->
                        if (player.previousWindowIndex != C.INDEX_UNSET) player.seekTo(
                            this.player.previousWindowIndex,
                            C.TIME_UNSET
                        )
                }
            }
        // START_NOT_STICKY tells the system not to recreate the service after it kills it.
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        player.release()
        stopSelf()
    }

    override fun onTracksChanged(
        trackGroups: TrackGroupArray,
        trackSelections: TrackSelectionArray
    ) {
        // Every source built by createMediaSource is tagged with its song id as an Int, so the
        // cast holds for queues loaded in this class.
        if (player.currentTag != null) {
            val currentId = player.currentTag as Int
            val publishedSong = currentSong.value
            // Searches only when the published song differs, so observers are not re-notified for
            // the same song. The scan stops at the first matching id, and currentSong stays
            // unchanged if no song matches.
            if (publishedSong == null || publishedSong.id != currentId) {
                for (index in songs.indices) {
                    if (songs[index].id == currentId) {
                        currentSong.value = songs[index]
                        break
                    }
                }
            }

            // The notification mirrors the real playing state, not playWhenReady.
            if(player.isPlaying){
                notificationHelper.updateActions("PLAYING")
            }
            else{
                notificationHelper.updateActions("PAUSE")
            }

            // Read and set here on the main thread, so that a second callback for the same item
            // sees its id even before the first one's insert has run.
            val previousId = lastPlayedId
            lastPlayedId = currentId
            // The database row is added only when the id changed, but the preference is written on
            // every callback for a tagged item. For example, ids 7 then 7 give one row, while ids
            // 7 then 9 give two.
            GlobalScope.launch(Dispatchers.IO) {
                if (currentId != previousId) {
                    val db = PlaylistSongDatabase.getDatabase(applicationContext).playlistSongDao()
                    val queue =
                        mutableListOf(PlaylistSongEntity(null,"lastPlayed", currentId))

                    db.insertAll(queue)
                }
                PreferenceStore.setPreference(this@MusicService, "lastPlayed", currentId as Any)
            }
        }
    }



    override fun
            onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {

        try{
            // A session id of 0 means the player has no audio session yet. Once a real id exists,
            // it is handed to AudioEffects so that effects attach to this output.
            if (player.audioSessionId != 0) {
                AudioEffects.sessionId = player.audioSessionId
            }

        }catch (e: java.lang.Exception){
        }

        if(playbackState == Player.STATE_READY){
            // media player is ready
            isPlaying.value = player.isPlaying
            // The timer is created the first time playback is ready and actually playing. This
            // field is assigned nowhere else, so later STATE_READY events never start a second
            // timer.
            if (player.isPlaying && ratePromptTimer == null) {
                ratePromptTimer = PlaybackTimer(this, RATE_PROMPT_LISTENING_MS, 1000).also { it.start() }
            }
        }

        if(playbackState == Player.STATE_ENDED){
            isPlaying.value = false
        }

        // STATE_IDLE is skipped, for example the state before prepare or after a failure.
        if (playbackState != Player.STATE_IDLE) {

            if(player.isPlaying){
                notificationHelper.updateActions("PLAYING")
            }
            else{
                notificationHelper.updateActions("PAUSE")
            }
        }
    }



    override fun onPlayerError(error: ExoPlaybackException) {

        if (error.type == ExoPlaybackException.TYPE_SOURCE) {
            Toast.makeText(this, " Error !", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, " Error !", Toast.LENGTH_SHORT).show()
        }
        if (hasSongs()) {
            // Resumes at the item after the one that failed. A failure at window 2 rebuilds the
            // whole queue and seeks to window 3.
            val currentIndex = player.getCurrentWindowIndex() + 1;
            playlistSource = null

            playlistSource =
                ConcatenatingMediaSource(
                    *songs.map {
                        createMediaSource(it.uri, it.id)
                    }.toTypedArray())

            player.prepare(playlistSource!!);

            playSongAt(currentIndex);
        }
    }


    fun playList(songList: List<Song>, index: Int, type: Any) {
        // List equality compares elements, so an equal list of songs with the same type only seeks
        // within the queue that is already prepared.
        if (type == playType && songList == songs) {
            playSongAt(index)
            return
        }
        playType = type
        if (player.shuffleModeEnabled)
            // Shuffle is turned off so that the given index plays the song at that position in
            // songList.
            player.shuffleModeEnabled = false

        // The list is copied, so later changes to the caller's list do not affect this queue.
        songs = songList.toMutableList()
        playlistSource =
            ConcatenatingMediaSource(
                *songList.map {
                    createMediaSource(it.uri, it.id)
                }.toTypedArray()
            )

        player.prepare(playlistSource!!);

        playSongAt(index);
    }

    fun playSongAt(index : Int)
    {
        try{
            // Always starts at position 0 of the chosen item. An exception from an out-of-range
            // index is caught and shown as a toast.
            player.seekTo(index, 0);
                player.playWhenReady = true;
        }
        catch (e: Exception){
            Toast.makeText(this, "error --",Toast.LENGTH_LONG).show()
        }

    }

    fun createMediaSource(uri: Uri, tag: Int): MediaSource {
        // The song id set as the tag comes back as player.currentTag in onTracksChanged, which is
        // how the current Song is found.
        return ProgressiveMediaSource.Factory(
                dataSourceFactory, DefaultExtractorsFactory()
                ).setTag(tag).createMediaSource(uri)
        }

    /**
     * Returned from onBind, so a bound client calls getService to get this instance.
     */
    inner class MusicBinder : Binder() {
        fun getService(): MusicService = this@MusicService
    }

    /**
     * Callback type for sleep timer updates, with the remaining time as text and as a number.
     */
    interface SleepTimerListener {
        fun onSleepTimerTick(timeRemaining: String, time: Int)
    }
}
