/*
 * Builds and posts the foreground media notification for MusicService. It has previous, play/pause
 * and next buttons that send action strings back to the service, and tapping it opens
 * MainActivity. Each updateActions call rebuilds the button intents from the given status and
 * makes sure the low-importance channel exists. It then decodes the current song's embedded
 * artwork on a background dispatcher. The notification is finally built on the main thread and
 * passed to startForeground.
 */
package app.playback

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import best.audio.music.player.R
import com.lanradex.promusicplayer.service.MusicService
import com.lanradex.promusicplayer.ui.activitys.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NotificationHelper(var service: MusicService) {

    /**
     * Null until a "PLAYING" or "PAUSE" status arrives; any other status keeps the icon and intent
     * from the previous call, and playIcon stays 0 before the first match.
     */
    var actionPause: PendingIntent? = null
    lateinit var actionNext: PendingIntent
    lateinit var actionPrevious: PendingIntent
    var playIcon:Int = 0

    fun updateActions(status: String){

        when (status) {
            "PLAYING" -> {
                playIcon = R.drawable.round_pause_white_36
                val pauseIntent = Intent(service, MusicService::class.java)
                pauseIntent.action = "action_play"
                // Each PendingIntent gets its own request code (0 to 4), so the system keeps them
                // as separate intents rather than matching one against another.
                actionPause = PendingIntent.getService(service, 1, pauseIntent, PendingIntent.FLAG_IMMUTABLE)
            }
            "PAUSE" -> {
                playIcon = R.drawable.round_play_arrow_white_36
                val playIntent = Intent(service, MusicService::class.java)
                playIntent.action = "action_pause"
                actionPause = PendingIntent.getService(service, 2, playIntent, PendingIntent.FLAG_IMMUTABLE)
            }
        }
        val previousIntent = Intent(service, MusicService::class.java)
        previousIntent.action = "action_previous"
        actionPrevious = PendingIntent.getService(service, 3, previousIntent, PendingIntent.FLAG_IMMUTABLE)

        val nextIntent = Intent(service, MusicService::class.java)
        nextIntent.action = "action_next"
        actionNext = PendingIntent.getService(service, 4, nextIntent, PendingIntent.FLAG_IMMUTABLE)

        val resultIntent = Intent(service, MainActivity::class.java)
        // Clears any activities above an existing MainActivity when the notification is tapped.
        resultIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        val pendingIntent = PendingIntent.getActivity(
            service,
            0,
            resultIntent,
            PendingIntent.FLAG_IMMUTABLE
        )

        // Channels exist only from Android O; the id "Music" must match the one the builder uses
        // below, and creating an existing channel again on each call does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("Music", "music", NotificationManager.IMPORTANCE_LOW)
            channel.description = "play music"
            val notificationManager = service.getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(channel)
        }
        GlobalScope.launch(Dispatchers.Default){

            var bitmap: Bitmap? = null
            val mmr = MediaMetadataRetriever()
            try{
                // A missing song or uri, or a source without readable metadata, throws here; the
                // catch leaves bitmap null so the launcher icon is used instead.
                mmr.setDataSource(service , service.currentSong.value?.uri)
                val data = mmr.embeddedPicture
                if (data != null) {
                    // Oversized embedded artwork is skipped
                    if(data.size>150000){
                        bitmap = null
                    }
                    else{
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.size);
                        // Scale so the longer side is 300 px, keeping the aspect ratio
                        val ratio =
                            bitmap.width.toFloat() / bitmap.height.toFloat()
                        var width:Int
                        var height:Int
                        // Example: 600x400 art gives ratio 1.5, so 300x200; 400x800 gives 0.5, so
                        // 150x300; a square image takes the else branch at 300x300.
                        if (ratio > 1) {
                            width = 300;
                            height = (width / ratio).toInt()
                        } else {
                            height = 300;
                            width = (height * ratio).toInt()
                        }
                        bitmap = Bitmap.createScaledBitmap(
                            bitmap, width, height,
                            true
                        )

                    }
                }
            }catch (ex:Exception){}
            finally { mmr.release() }

            if(bitmap == null){
                bitmap = BitmapFactory.decodeResource(
                    service.resources,
                    R.mipmap.ic_launcher
                )
            }

            // The builder only runs once decoding has finished, so the notification always carries
            // either the artwork or the fallback icon.
            withContext(Dispatchers.Main){
                val builder = NotificationCompat.Builder(service, "Music")
                builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                builder.setContentIntent(pendingIntent)
                builder.setSmallIcon(R.mipmap.ic_launcher)

                builder.setContentTitle(service.currentSong.value?.title.toString())
                builder.setContentText(service.currentSong.value?.artistName.toString())
                // Buttons are added as previous, play/pause, next; the compact view below shows
                // indices 0, 1 and 2, so reordering these calls changes what appears there.
                builder.addAction(
                    R.drawable.round_skip_previous_white_36,
                    "Previous",
                    actionPrevious
                )
                builder.addAction(playIcon, "Pause", actionPause)
                builder.addAction(R.drawable.round_skip_next_white_36,
                    "Next", actionNext)
                builder.priority = NotificationCompat.PRIORITY_LOW
                builder.setStyle(
                    androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(
                        0,
                        1,
                        2
                    )
                )
                builder.setLargeIcon(bitmap)
                builder.color = ContextCompat.getColor(service, R.color.colorAccent)
                val notification = builder.build()
                // Posting under the same fixed id each time replaces the earlier notification
                // instead of adding another.
                service.startForeground(668, notification)
            }

        }


    }

}
