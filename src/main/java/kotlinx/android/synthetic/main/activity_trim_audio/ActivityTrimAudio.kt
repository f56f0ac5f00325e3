/*
 * Names the views of the trim screen's layout as properties on any Activity, each mapped to its
 * ViewIds id.
 */
package kotlinx.android.synthetic.main.activity_trim_audio

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.resources.ViewIds
import app.seekbar.CrystalRangeSeekbar
import app.seekbar.CrystalSeekbar
import com.google.android.exoplayer2.ui.PlayerControlView

// Hand-written view accessors for the activity_trim_audio layout.
val Activity.trim_back: View get() = findViewById(ViewIds.trim_back)
/**
 * Each read calls findViewById again and walks the view tree; a caller that reads one in a loop
 * can keep it in a local.
 */
val Activity.trim_done: View get() = findViewById(ViewIds.trim_done)
/**
 * On an activity showing a different layout, these ids match nothing.
 */
val Activity.tv_song_info: TextView get() = findViewById(ViewIds.tv_song_info)
val Activity.tv_info: TextView get() = findViewById(ViewIds.tv_info)
val Activity.tv_time_start: TextView get() = findViewById(ViewIds.tv_time_start)
val Activity.tv_time_end: TextView get() = findViewById(ViewIds.tv_time_end)
val Activity.tv_time_trim: TextView get() = findViewById(ViewIds.tv_time_trim)
val Activity.img_wav: ImageView get() = findViewById(ViewIds.img_wav)
/**
 * Typed as the app's own seekbar classes, so the layout must use those views at these ids.
 */
val Activity.range_seek_bar: CrystalRangeSeekbar get() = findViewById(ViewIds.range_seek_bar)
val Activity.seekbar_controller: CrystalSeekbar get() = findViewById(ViewIds.seekbar_controller)
val Activity.seekBar2: CrystalSeekbar get() = findViewById(ViewIds.seekBar2)
val Activity.player_view_control: PlayerControlView get() = findViewById(ViewIds.player_view_control)
