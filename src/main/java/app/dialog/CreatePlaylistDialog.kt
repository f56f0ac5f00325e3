/*
 * Collects a playlist name in a dialog and, on confirm, adds a new playlist to the given
 * PlayListFragment's list and to its database. The cancel control only dismisses the dialog. The
 * done control does nothing while the name field is empty, so the dialog stays open.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import app.playlist.db.PlaylistInfo
import app.resources.ViewIds
import app.ui.fragments.PlayListFragment
import best.audio.music.player.R
import com.lanradex.promusicplayer.ui.activitys.MainActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CreatePlaylistDialog(
    private val mContext: Context,
    private val playListFragment: PlayListFragment
) :
    Dialog(mContext) {
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.dialog_create_playlist)
        findViewById<ConstraintLayout>(ViewIds.edit_cancle).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })
        findViewById<ConstraintLayout>(ViewIds.edit_done).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val etName = findViewById<EditText>(ViewIds.edit_pl_name)
                val playlistName = etName.text
                // The click time, formatted to fourteen digits, becomes the stored name, and the
                // typed text goes into description.
                val timestamp = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
                    .format(Date())
                if (playlistName.length > 0) {
                    playListFragment.let {
                        val playlist = PlaylistInfo()
                        playlist.name = timestamp
                        playlist.description = playlistName.toString()
                        // Pick a background different from the last one used
                        var order: Int
                        // Draws until the result differs from the fragment's randomBackground and
                        // then stores it there, so two playlists created in a row never share a
                        // background.
                        do {
                            order = it.pickRandomBackground()
                        } while (it.randomBackground==order)
                        it.randomBackground=order
                        playlist.order = order
                        // The list is updated on screen before the insert, which runs on the IO
                        // dispatcher in the activity's lifecycleScope. mContext must be a
                        // MainActivity or the cast throws.
                        it.adapter?.playlists?.add(playlist)
                        it.adapter?.notifyDataSetChanged()
                        (mContext as MainActivity).lifecycleScope.launch(Dispatchers.IO) {
                            it.mainViewModel.database.playlistDao().insertPlaylist(playlist)
                        }
                    }
                    dismiss()
                }
            }

        })
    }
}
