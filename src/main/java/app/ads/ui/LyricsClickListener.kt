/*
 * Toggles the lyrics bottom sheet for the song that MusicService is currently playing. It fills in
 * the title and artist, opens the sheet if it is not expanded and hides it otherwise, and then
 * passes the song's uri to the activity's pickiT.
 */
package app.ads.ui

import android.os.Build
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lanradex.promusicplayer.service.MusicService
import com.lanradex.promusicplayer.ui.activitys.MainActivity
import com.lanradex.promusicplayer.utils.CustomBottomSheetBehavior

/**
 * Show lyric page of current song in bottom sheet.
 */
class LyricsClickListener(val activity: MainActivity,
                          val musicService: MusicService,
                          val behavior: CustomBottomSheetBehavior) : View.OnClickListener {
    override fun onClick(v: View) {
        // When no song is current, the null-safe calls set both texts to null, which shows empty
        // text.
        activity.findViewById<TextView>(app.resources.ViewIds.lyrics_song_name).text = musicService.currentSong.value?.title
        activity.findViewById<TextView>(app.resources.ViewIds.lyrics_artist).text = musicService.currentSong.value?.artistName
        // Every state other than STATE_EXPANDED, such as collapsed or dragging, counts as closed,
        // so the click opens the sheet.
        if (behavior.state != BottomSheetBehavior.STATE_EXPANDED) {
            activity.findViewById<LinearLayout>(app.resources.ViewIds.lyric_container).visibility = View.VISIBLE
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            behavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
        val song = musicService.currentSong.value
        val uri = song?.uri
        // This runs on every click, whether the sheet opened or closed. It needs activity.pickiT
        // to be set whenever the current song has a uri, and it passes the running SDK level along
        // with that uri.
        if (uri != null) activity.pickiT!!.getPath(uri, Build.VERSION.SDK_INT)
    }
}
