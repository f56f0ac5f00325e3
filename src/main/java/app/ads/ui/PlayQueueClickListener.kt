/*
 * Opens or hides the main player bottom sheet that holds the play queue. When MusicService has
 * songs, it also refreshes the queue. The adapter gets a mutable copy of the service's songs, and
 * the service's songs are then set to the adapter's list. The list is scrolled to the current song
 * with a layout animation. If the player is playing, the current song is posted again through
 * MusicService.instance.
 */
package app.ads.ui

import android.view.View
import android.widget.LinearLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lanradex.promusicplayer.service.MusicService
import com.lanradex.promusicplayer.ui.activitys.MainActivity
import com.lanradex.promusicplayer.ui.views.AnimRecyclerView

/**
 * Play queue list
 * And notify data set changes
 */
class PlayQueueClickListener(val activity: MainActivity, val musicService: MusicService) : View.OnClickListener {
    override fun onClick(v: View) {
        if (activity.mainBottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
            activity.findViewById<LinearLayout>(app.resources.ViewIds.bottom_sheet_main_player_control).visibility = View.VISIBLE
            activity.mainBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            activity.mainBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
        // The queue is refreshed on both opening and hiding clicks, as long as the service has
        // songs.
        if (musicService!!.hasSongs()) {
            activity.queueAdapter!!.songs = musicService.songs!!.toMutableList()
            musicService.songs = activity.queueAdapter!!.songs
            val currentSong = musicService.currentSong.value
            // indexOf returns -1 when the current song is null or not in the list, and that value
            // is passed on as the scroll position.
            val index = activity.queueAdapter!!.songs!!.indexOf(currentSong)
            val layoutManager = activity.topSongLayoutManager!!
            layoutManager.scrollPosition = index
            // An offset of 0 puts the current song at the start of the visible area.
            layoutManager.scrollOffset = 0
            activity.findViewById<AnimRecyclerView>(app.resources.ViewIds.rv_main_player_control_songs_enqueue).runLayoutAnimation()
            // This local musicService shadows the constructor parameter and reads the static
            // instance instead, which may be null.
            val musicService = MusicService.instance
            if (musicService != null) {
                val player = musicService.player
                if (player != null && player.isPlaying) {
                    // post the current song again so its observers refresh
                    val songLiveData = MusicService.instance!!.currentSong
                    songLiveData.value = songLiveData.value
                }
            }
        }
    }
}
