/*
 * Reapplies the current theme from AppResources to the main screen's views whenever the observed
 * LiveData fires; the emitted data itself is never read. Any type other than 0 or 1 throws
 * NullPointerException.
 */
package com.lanradex.promusicplayer.ui.activitys

import android.graphics.Color

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import app.ads.ui.AppResources

import best.audio.music.player.R

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.activity_main.*

/**
 * Observer for theme changes on the main screen. [type] 0 applies the background drawable,
 * [type] 1 applies the accent color; [target] is the Activity.
 */
class ThemeObserver<T>(private val type: Int, private val target: Any) : Observer<T> {
    override fun onChanged(data: T) {
        when(type){
            0 ->{

                // mbg1 is handled apart: it becomes the image in mainBg while the drawer, panels
                // and queue background use bg7, and the window background is left as it was.
                if (AppResources.backgroundDrawable == R.drawable.mbg1) {
                    // Glide fills the image views mainBg and bg_enqueue_below_rv, while the other
                    // views take the drawable as their background resource.
                    Glide.with(target as MainActivity).load(R.drawable.mbg1).into(target.mainBg)
                    target.nav_view.setBackgroundResource(R.drawable.bg7)
                    target.boxView.setBackgroundResource(R.drawable.bg7)
                    target.bottom_sheet_main_player_control.setBackgroundResource(R.drawable.bg7)
                    target.lyric_container.setBackgroundResource(R.drawable.bg7)
                    Glide.with(target).load(R.drawable.bg7).into(target.bg_enqueue_below_rv)
                } else {
                    (target as MainActivity).window.setBackgroundDrawableResource(AppResources.backgroundDrawable)
                    Glide.with(target).load(R.color.transparent).into(target.mainBg)
                    target.nav_view.setBackgroundResource(AppResources.backgroundDrawable)
                    target.boxView.setBackgroundResource(AppResources.backgroundDrawable)
                    target.bottom_sheet_main_player_control.setBackgroundResource(AppResources.backgroundDrawable)
                    target.lyric_container.setBackgroundResource(AppResources.backgroundDrawable)
                    Glide.with(target).load(AppResources.backgroundDrawable).into(target.bg_enqueue_below_rv)
                }

                // The mini player bar gets a flat panel colour matched to the background; mbg1
                // maps to bg7_panel to agree with the bg7 panels set above. A drawable not listed
                // here leaves the bar's previous background in place.
                when (AppResources.backgroundDrawable) {
                    R.drawable.mbg1 -> target.mini_player_control_container.setBackgroundResource(R.color.bg7_panel)
                    R.drawable.bg1 -> target.mini_player_control_container.setBackgroundResource(R.color.bg1_panel)
                    R.drawable.bg2 -> target.mini_player_control_container.setBackgroundResource(R.color.bg2_panel)
                    R.drawable.bg3 -> target.mini_player_control_container.setBackgroundResource(R.color.bg3_panel)
                    R.drawable.bg4 -> target.mini_player_control_container.setBackgroundResource(R.color.bg4_panel)
                    R.drawable.bg5 -> target.mini_player_control_container.setBackgroundResource(R.color.bg5_panel)
                    R.drawable.bg6 -> target.mini_player_control_container.setBackgroundResource(R.color.bg6_panel)
                    R.drawable.bg7 -> target.mini_player_control_container.setBackgroundResource(R.color.bg7_panel)
                    R.drawable.bg8 -> target.mini_player_control_container.setBackgroundResource(R.color.bg8_panel)
                    R.drawable.bg9 -> target.mini_player_control_container.setBackgroundResource(R.color.bg9_panel)
                    R.drawable.bg10 -> target.mini_player_control_container.setBackgroundResource(R.color.bg10_panel)
                }
            }
            // The accent colour marks the tab indicator, the selected tab's text and the song name
            // and artist in both the mini and main players, while unselected tabs stay white.
            1->{
                (target as MainActivity).tabs.setSelectedTabIndicatorColor(ContextCompat.getColor(target, AppResources.accentColor))
                target.tabs.setTabTextColors(
                    Color.WHITE, ContextCompat.getColor(target, AppResources.accentColor)
                )
                target.tv_mini_song_name.setTextColor(
                    ContextCompat.getColor(target, AppResources.accentColor)
                )
                target.tv_mini_player_song_artist.setTextColor(
                    ContextCompat.getColor(target, AppResources.accentColor)
                )
                target.tv_main_song_name.setTextColor(
                    ContextCompat.getColor(target, AppResources.accentColor)
                )
                target.tv_main_song_artist.setTextColor(
                    ContextCompat.getColor(target, AppResources.accentColor)
                )
            }
            else -> throw NullPointerException()
        }

    }
}
