/*
 * Deletes the song behind a confirmation dialog through the content resolver and updates the UI
 * according to the result. On success, the dialog switches to a success state. A coroutine then
 * removes the row from whichever adapter type is passed and refreshes the songs tab. It also
 * reloads songs, drops the id from the queue and closes the dialog after 1.5 seconds. On Android
 * 10 and later, a recoverable security exception hands the deletion to a system consent prompt
 * under the activity's requestDelete code.
 */
package com.lanradex.promusicplayer.ui.activitys

import android.app.RecoverableSecurityException
import android.os.Build
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.adapters.AlbumListAdapter
import app.adapters.GenreListAdapter
import app.adapters.SongAdapter
import app.adapters.FolderSongAdapter
import app.adapters.SongListAdapter
import app.library.model.Song
import app.ui.fragments.SongFragment
import cn.pedant.SweetAlert.SweetAlertDialog
import com.lanradex.promusicplayer.service.MusicService
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The same position index is removed from the adapter's songs list and used in the notify calls,
 * so it must match the song's row. songId is what gets removed from the play queue.
 */
class DeleteConfirmListener(
    private val activity: MainActivity,
    private val song: Song,
    private val adapter: RecyclerView.Adapter<*>?,
    private val position: Int,
    private val songId: Int
) : SweetAlertDialog.OnSweetClickListener {
    
    override fun onClick(dialog: SweetAlertDialog) {
        // Stays 0 when delete throws, so a thrown exception falls into the failure branch.
        var result = 0

        try {
            result = activity.contentResolver
                .delete(song.uri, null, null)
        } catch (securityException: SecurityException) {
            // From Android 10 on, the user has to grant the deletion through a system prompt
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Closes the confirm dialog before the system prompt takes over the screen.
                dialog.cancel()
                
                val e = securityException as? RecoverableSecurityException
                    ?: throw RuntimeException(securityException.message, securityException)

                val recoverableSecurityException = e
                val intentSender = recoverableSecurityException.userAction.actionIntent.intentSender
                // The outcome is delivered back to the activity under requestDelete, not to this
                // listener.
                activity.startIntentSenderForResult(intentSender, activity.requestDelete, null, 0, 0, 0, null)
            }
        }

        // delete returns the number of rows removed, for example 1 for one song.
        if (result > 0) {
            dialog.setTitleText("Deleted !")
            dialog.setContentText("")
            // Removing both listeners keeps a second tap on the success dialog from running the
            // delete again.
            dialog.setConfirmClickListener(null)
            dialog.setCancelClickListener(null)
            dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE)
            
            // Runs on the activity's lifecycle scope, so the 1500 ms delay does not block the
            // click handler.
            activity.lifecycleScope.launch {
                when (adapter) {
                    is SongListAdapter -> adapter.songs.removeAt(position)
                    is AlbumListAdapter -> adapter.songs.removeAt(position)
                    is SongAdapter -> adapter.songs.removeAt(position)
                    is GenreListAdapter -> adapter.songs.removeAt(position)
                    is FolderSongAdapter -> adapter.songs.removeAt(position)
                }

                // Keep the list of the songs tab in sync when deleting from another list
                if (adapter !is SongListAdapter) {
                    // Pager fragment index 1 is treated as the songs tab.
                    val songFragment = activity.pagerAdapter?.fragments?.get(1) as SongFragment
                    songFragment.songAdapter
                        ?.notifyDataSetChanged()
                }
                adapter!!.notifyItemRemoved(position)
                // Rebinds the rows from position onward, whose indexes shifted down by one.
                adapter.notifyItemRangeChanged(position, adapter.itemCount)

                val instance = MusicService.instance
                if (instance!!.player.isPlaying) {
                    MusicService.instance!!.currentSong.let { currentSong -> currentSong.value = currentSong.value }
                }

                activity.mainViewModel.loadSongs()
                activity.removeFromQueueById(songId)
                delay(1500)
                dialog.cancel()
            }
        } else {
            // From Android 10 on, failures go through the system prompt instead, so no error
            // dialog is shown here.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val errorDialog = SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                errorDialog.setTitleText("Error...")
                errorDialog.setContentText("Can't Delete The Song!")
                errorDialog.show()
                dialog.cancel()
                
                activity.lifecycleScope.launch {
                    delay(1500)
                    errorDialog.cancel()
                }
            }
        }
    }
}
