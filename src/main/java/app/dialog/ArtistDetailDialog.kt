/*
 * Shows one artist's details in a dialog and lets the user play that artist's songs shuffled.
 * onCreate scans artistList for the entry whose artistId matches. It fills the name, song-count
 * and total-duration views from that entry, loads album art, and keeps the artist's songs in the
 * songs field for the play-shuffle click. toTotalDuration sums the time parts of each song,
 * formatTime turns the millisecond total into text, and padTwoDigits pads each part.
 */
package app.dialog

import android.app.Dialog
import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.library.model.Artist
import app.library.model.Song
import app.ads.ui.AppResources
import app.resources.ViewIds
import best.audio.music.player.R
import com.bumptech.glide.Glide
import com.lanradex.promusicplayer.service.MusicService

class ArtistDetailDialog(context: Context, val artistId: Int, val artistList: List<Artist>,val position : Int) : Dialog(context) {
    /**
     * Stays empty when no artist in artistList matches artistId, and then the play-shuffle click
     * does nothing.
     */
    var songs: List<Song> = ArrayList()
    override fun onCreate(b: Bundle?) {
        super.onCreate(b)
        setContentView(R.layout.dialog_artist_more)
        var tvArtistName: TextView
        var tvSongNumber: TextView
        var tvDuration: TextView
        for (artist in artistList) {
            if (artist.artistId == artistId) {
                tvArtistName = findViewById(ViewIds.text_artist_name_dam)
                tvArtistName.setText(artist.artistName)
                tvSongNumber = findViewById(ViewIds.tv_song_number_dam)
                tvSongNumber.setText(artist.describeSongCount(context))
                tvDuration = findViewById(ViewIds.tv_duration_dam)
                tvDuration.setText(
                    context.getString(R.string.duration) + " " + toTotalDuration(
                        artist.songs
                    )
                )
                // The art is taken from the album of firstSong of artistList[position], so
                // position must be a valid index into artistList.
                val albumArtUri = ContentUris.withAppendedId(
                    Uri.parse("content://media/external/audio/albumart"),
                    artistList.get(position).firstSong.albumId.toLong()
                )
                // Load the album art at 400x400 with the shared request options
                val requestBuilder = Glide.with(context).asBitmap()
                requestBuilder.load(albumArtUri)
                    .override(400, 400)
                    .placeholder(AppResources.decorDrawable)
                    .into(findViewById<ImageView>(ViewIds.image_artist))
                songs = artist.songs
                break
            }
        }
        // Plays the stored songs from index 0 and then turns on shuffle on the service's player.
        // Both steps are skipped when MusicService.instance is null, but the dialog still closes
        // whenever songs is non-empty.
        findViewById<LinearLayout>(ViewIds.container_play_shuffle).setOnClickListener {
            if (songs.isNotEmpty()){
                val service = MusicService.instance
                service?.let {
                    it.playList(songs, 0, artistId)
                }
                service?.let {
                    val player = it.player
                    if (player != null) {
                        player.shuffleModeEnabled = true
                    }
                }
                dismiss()
            }
        }
    }

    /**
     * Zero gives "00" when isLeadingZero is set and an empty string otherwise. 1 to 9 gain a
     * leading zero, so 7 gives "07". Any other value, including null or 10 and above, is printed
     * as is.
     */
    fun padTwoDigits(digit: Int?, isLeadingZero: Boolean): String {

        val formatted: String
        formatted = if (digit == 0) {
            if (isLeadingZero) "0$digit" else ""
        } else if (digit != null && digit in 1..9) {
            "0$digit"
        } else {
            digit.toString()
        }

        return formatted
    }
    private fun formatTime( millis:Long):String {
        val h=(millis/3600000%24).toInt()
        val m=(millis/60000%60).toInt()
        val s=(millis/1000).toInt()%60
        var text=padTwoDigits(h,false)+":"+padTwoDigits(m,true)+":"+padTwoDigits(s,true)
        // An hour part of zero pads to an empty string, which leaves a leading colon to drop:
        // 80000 ms gives ":01:20", which becomes "01:20".
        if (text[0]==':') text=text.replaceRange(text.indexOf(":"),text.indexOf(":")+1,"")
        return text
    }
    private fun toTotalDuration(songs: List<Song>): String? {
        //01:30:10
        var h = 0L
        var m = 0L
        var s = 0L
        // Seconds, minutes and hours are summed without carrying. formatTime() folds the overflow back,
        // so two 40-second songs give s = 80, which shows as "01:20".
        for (song in songs) {
            // Each song's duration, in milliseconds, is split into its seconds, minutes and hours
            // parts.
            s += (song.duration / 1000) % 60
            m += (song.duration / (1000 * 60)) % 60
            h += (song.duration / (1000 * 60 * 60)) % 24
        }
        // Rebuilds milliseconds from the uncarried sums: h = 0, m = 3, s = 80 gives 260000 ms,
        // shown as "04:20".
        val total = h * 3600000 + m * 60000 + s * 1000
        return formatTime(total);
    }
}
