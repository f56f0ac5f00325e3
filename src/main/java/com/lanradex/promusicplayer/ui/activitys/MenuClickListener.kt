/*
 * Performs one of twelve main-screen actions from a single listener class, chosen by the number
 * fixed at construction. The caller must pair each number with the right target type, since every
 * branch casts target unchecked and a mismatch throws ClassCastException at click time. Numbers
 * outside 0 to 11 throw NullPointerException.
 */
package com.lanradex.promusicplayer.ui.activitys

import android.content.Intent
import android.media.AudioManager
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.PopupMenu

import androidx.core.view.GravityCompat

import app.dialog.SleepTimerDialog

import best.audio.music.player.R

import com.lanradex.promusicplayer.equalizer.EqualizerActivity

import kotlinx.android.synthetic.main.activity_main.*

/**
 * Click listener for the main screen. [type] selects the action; [target] is the Activity,
 * the AudioManager or the PopupMenu it acts on.
 */
class MenuClickListener(private val type: Int, private val target: Any?) : View.OnClickListener {
    override fun onClick(v: View?) {


        when(type){
            // Types 0 to 3 only open another screen, with the Activity as the Intent's context.
            0 -> (target as MainActivity).startActivity(Intent(target, ProVersionActivity::class.java))
            1 -> (target as MainActivity).startActivity(Intent(target, ThemePickerActivity::class.java))
            2 -> (target as MainActivity).startActivity(Intent(target, SettingActivity::class.java))
            3 -> (target as MainActivity).startActivity(Intent(target, EqualizerActivity::class.java))
            // Type 4 hides the box view with a slide-down animation, and type 6 shows it again
            // with a fade-in.
            4 -> {
                (target as MainActivity).boxView.visibility = View.GONE
                (target as MainActivity).boxView.animation = AnimationUtils.loadAnimation(target, R.anim.slide_down)

            }
            5 -> { // re-applies the current music volume so the volume panel is shown
                // A null target passes this nullable cast, leaves volume_level null and so does
                // nothing.
                val audioManager = target as AudioManager?
                val volume_level = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)
                volume_level?.let { (target as AudioManager).setStreamVolume(AudioManager.STREAM_MUSIC, it, AudioManager.FLAG_SHOW_UI) }
            }
            6 -> {
                (target as MainActivity).boxView.visibility = View.VISIBLE
                (target as MainActivity).boxView.animation = AnimationUtils.loadAnimation(target, R.anim.fade_in)
            }
            7 -> {
                // Type 7 toggles the navigation drawer on the start edge.
                if ((target as MainActivity).drawer_layout.isDrawerOpen(GravityCompat.START)) {
                    target.drawer_layout.closeDrawer(GravityCompat.START)
                } else {
                    target.drawer_layout.openDrawer(GravityCompat.START)
                }
            }
            8 -> (target as PopupMenu).show()
            9 -> {
                // The current sortCategory is handed to the search screen as the "page" extra.
                val i = Intent(target as MainActivity, SearchActivity::class.java)
                i.putExtra("page", (target as MainActivity).sortCategory)
                (target as MainActivity).startActivity(i)
            }
            // Types 10 and 11 both open the sleep timer dialog.
            10 -> SleepTimerDialog(target as MainActivity).show()
            11 -> SleepTimerDialog(target as MainActivity).show()
            else -> throw NullPointerException()
        }
    }
}
