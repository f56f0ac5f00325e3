/*
 * Edits a song's title, artist and album in a dialog and saves them to the media store. The fields
 * open with the Song's current values. On done, the text is written through the ContentResolver to
 * song.uri and the same Song object is updated. The song list adapters are then refreshed, and the
 * service's current song is set again if it is the edited one.
 */
package app.dialog

import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.library.model.Song
import app.resources.ViewIds
import app.ui.fragments.SongFragment
import best.audio.music.player.R
import com.lanradex.promusicplayer.service.MusicService
import com.lanradex.promusicplayer.ui.activitys.MainActivity

class SongTagEditorDialog(
    private val context: Context, private val song: Song,
    private val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>?
) :
    Dialog(context) {

    public override fun onCreate(b: Bundle?) {
        super.onCreate(b)
        setContentView(R.layout.dialog_song_tag_editor)
        val etSongName = findViewById<EditText>(ViewIds.edit_song_name)
        etSongName.setText(song.title)
        val etArtistName = findViewById<EditText>(ViewIds.edit_artist_name)
        etArtistName.setText(song.artistName)
        val etAlbumName = findViewById<EditText>(ViewIds.edit_album_name)
        etAlbumName.setText(song.albumName)
        findViewById<ConstraintLayout>(ViewIds.edit_cancle).setOnClickListener {
            dismiss()
        }
        findViewById<ConstraintLayout>(ViewIds.edit_done).setOnClickListener {

            val songName = etSongName.text
            val artistName = etArtistName.text
            val albumName = etAlbumName.text
            etSongName.requestFocus()

            val values = ContentValues()
            // From Android Q on, the entry is first marked pending in its own update. The new tags
            // and the cleared pending flag are then written together in a second update.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Set the "is_pending" flag for media store entry
                values.put(MediaStore.Audio.Media.IS_PENDING, 1)
                context.contentResolver.update(song.uri, values, null, null)

                // The same ContentValues is reused, so the pending key is removed before the tag
                // values go in.
                values.clear()
                values.put(MediaStore.Audio.Media.TITLE, songName.toString())
                values.put(MediaStore.Audio.Media.ARTIST, artistName.toString())
                values.put(MediaStore.Audio.Media.ALBUM, albumName.toString())
                // Reset the "is_pending" flag after done
                values.put(MediaStore.Audio.Media.IS_PENDING, 0)
                context.contentResolver.update(song.uri, values, null, null)
            } else {
                values.put(MediaStore.Audio.Media.TITLE, songName.toString())
                values.put(MediaStore.Audio.Media.ARTIST, artistName.toString())
                values.put(MediaStore.Audio.Media.ALBUM, albumName.toString())
                context.contentResolver.update(song.uri, values, null, null)
            }

            song.title = songName.toString()
            song.albumName = albumName.toString()
            song.artistName = artistName.toString()
            // Refresh the song list tab of the main screen
            ((context as MainActivity).pagerAdapter?.fragments?.get(1) as SongFragment).songAdapter?.notifyDataSetChanged()
            // The adapter given to the dialog is refreshed as well, if there is one.
            adapter?.notifyDataSetChanged()
            MusicService.instance?.let {
                it.player?.let { player ->
                    player.playWhenReady
                    // When the edited song is the one playing, currentSong is assigned its own
                    // value, so it is set again with the changed Song.
                    MusicService.instance!!.currentSong.value?.let { playingSong ->
                        if (playingSong.id == song.id) {
                            val currentSong = MusicService.instance!!.currentSong
                            currentSong.value = currentSong.value
                        }
                    }
                }
            }
            dismiss()
        }
    }
}
