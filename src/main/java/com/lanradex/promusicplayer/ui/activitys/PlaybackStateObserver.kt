/*
 * Reacts to three boolean LiveData signals from the music service on behalf of the main screen,
 * chosen by type: 0 for a due rating prompt, 1 for a changed song list, 2 for play state. target
 * must be the Activity's service connection, and musicService must be bound, as each branch that
 * reaches it uses !!. Types 0 and 1 write false back to the flag they handle, so each raise is
 * acted on once; the false value that then arrives is ignored by the if.
 */
package com.lanradex.promusicplayer.ui.activitys

import android.view.View
import android.view.animation.AnimationUtils

import androidx.lifecycle.Observer

import app.prefs.PreferenceStore

import best.audio.music.player.R

import kotlinx.android.synthetic.main.activity_main.*

class PlaybackStateObserver<T>(private val type: Int, private val target: Any) : Observer<T> {
     override fun onChanged(data: T) {
         when(type){
             0->{
                 val ratePromptDue= data as Boolean
                if (ratePromptDue){


                    // With the default of 0, the rating dialog is shown each time it is due until
                    // RATE_FIVE_STAR holds another number.
                    val rateFiveStarValue = PreferenceStore.getPreference(
                        (target as MainActivity.MusicServiceConnection).activity,
                        "RATE_FIVE_STAR",
                        0
                    )
                     // The stored preference is turned into text and parsed, so an Int 0 becomes
                     // "0" and then 0, which lets the dialog show if rateDialog is set.
                     val rateFiveStar = Integer.parseInt(rateFiveStarValue.toString())
                    if (rateFiveStar == 0) {
                        target.activity.rateDialog?.show()
                    }

                    // The flag is cleared whether or not the dialog was shown.
                    target.activity.musicService!!.ratePromptDue.value = false
                }
             }
             1 -> {
                 val songsChanged: Boolean = data as Boolean
                 if(songsChanged) {
                     val mainViewModel = (target as MainActivity.MusicServiceConnection).activity.mainViewModel
                     mainViewModel.loadSongs()
                     // When the songs changed, the view model is refreshed and the flag is
                     // cleared.
                     target.activity.musicService!!.songsChanged.value = false

                 }
             }
             2->{
                 val isPlaying= data as  Boolean
                 // While playing, the mini player title scrolls and the cover image rotates; on
                 // pause both stop.
                 if(isPlaying){
                     //scrolling text
                     (target as MainActivity.MusicServiceConnection).activity.tv_mini_song_name.setHorizontallyScrolling(true)
                     //starting rotation animation
                     target.activity.img_main_player_song.startAnimation(
                         AnimationUtils.loadAnimation(
                             target.activity,
                             R.anim.image_rotation
                         )
                     )
                     //show the box view once when the service flag is set, then clear the flag
                     val musicService = target.activity.musicService!!
                     if(musicService.showPanelOnPlay){
                         target.activity.boxView.visibility = View.VISIBLE
                         target.activity.boxView.animation = AnimationUtils.loadAnimation(target.activity,R.anim.fade_in_medium)
                         target.activity.musicService!!.showPanelOnPlay = false
                     }


                 }else{
                     (target as MainActivity.MusicServiceConnection).activity.tv_mini_song_name.setHorizontallyScrolling(false)
                     target.activity.img_main_player_song.clearAnimation()

                 }
             }
             else -> throw NullPointerException()
         }

     }
 }
