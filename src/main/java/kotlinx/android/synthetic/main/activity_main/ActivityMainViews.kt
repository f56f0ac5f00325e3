/*
 * Gives MainActivity named, typed properties for the views of its main layout, so code can read
 * them like fields. Each property is a getter that asks findViewCached for its ViewIds id every
 * time it is read, so any caching is done by that method and not here.
 */
package kotlinx.android.synthetic.main.activity_main

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout

import app.resources.ViewIds

import com.google.android.material.tabs.TabLayout
import com.lanradex.promusicplayer.ui.activitys.MainActivity

// Hand-written home of the activity_main view accessors: each one looks its view up once through
// MainActivity.findViewCached.
val MainActivity.mainBg: ImageView get() = findViewCached(ViewIds.mainBg)
/**
 * Views typed as plain View expose only View members; a caller that needs more must cast.
 */
val MainActivity.nav_view: View get() = findViewCached(ViewIds.nav_view)
val MainActivity.boxView: View get() = findViewCached(ViewIds.boxView)
val MainActivity.bottom_sheet_main_player_control: View get() = findViewCached(ViewIds.bottom_sheet_main_player_control)
val MainActivity.lyric_container: View get() = findViewCached(ViewIds.lyric_container)
val MainActivity.bg_enqueue_below_rv: ImageView get() = findViewCached(ViewIds.bg_enqueue_below_rv)
val MainActivity.mini_player_control_container: View get() = findViewCached(ViewIds.mini_player_control_container)
/**
 * The property's type is fixed here, so the view with this id in the layout must be a TabLayout.
 */
val MainActivity.tabs: TabLayout get() = findViewCached(ViewIds.tabs)
val MainActivity.tv_mini_song_name: TextView get() = findViewCached(ViewIds.tv_mini_song_name)
val MainActivity.tv_mini_player_song_artist: TextView get() = findViewCached(ViewIds.tv_mini_player_song_artist)
val MainActivity.tv_main_song_name: TextView get() = findViewCached(ViewIds.tv_main_song_name)
val MainActivity.tv_main_song_artist: TextView get() = findViewCached(ViewIds.tv_main_song_artist)
val MainActivity.img_main_player_song: ImageView get() = findViewCached(ViewIds.img_main_player_song)
val MainActivity.drawer_layout: DrawerLayout get() = findViewCached(ViewIds.drawer_layout)
val MainActivity.bg_blur: ImageView get() = findViewCached(ViewIds.bg_blur)
val MainActivity.img_gow_cir: ImageView get() = findViewCached(ViewIds.img_gow_cir)
