/*
 * Binds a mutable list of Artist objects to item_artist rows, showing each artist's name, song
 * count and a cover taken from the album art of the artist's firstSong. The row's more button
 * opens an ArtistDetailDialog. A tap on the row stores the artist in MusicViewModel and
 * MainActivity and swaps in ArtistDetailFragment. That tap path uses the same counter-driven
 * interstitial logic as album taps.
 */
package app.adapters

import android.content.ContentUris
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.resources.ViewIds
import app.dialog.ArtistDetailDialog
import app.library.model.Artist
import app.prefs.PreferenceStore
import app.sort.MusicViewModel
import app.ads.ui.AppResources
import app.ui.detail.ArtistDetailFragment
import best.audio.music.player.R
import com.bumptech.glide.Glide
import com.lanradex.promusicplayer.service.MusicService
import com.lanradex.promusicplayer.ui.activitys.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The context must be the MainActivity, because the row click handler casts it to that type.
 */
class ArtistAdapter(
    private val context: Context,
    private val mainViewModel: MusicViewModel
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
     /**
      * Bind, click and item count read this list by position, and the adapter never calls a notify
      * method itself.
      */
     var artists: MutableList<Artist> = mutableListOf()


    class ArtistViewHolder(val binder: View) : RecyclerView.ViewHolder(binder)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_artist, parent, false)
        return ArtistViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ArtistViewHolder

        viewHolder.itemView.findViewById<ImageView>(ViewIds.img_artist).clipToOutline = true

        val sArtworkUri = "content://media/external/audio/albumart".toUri()
        val albumArtUri = ContentUris.withAppendedId(sArtworkUri, artists[position].firstSong.albumId.toLong()) // Use albumId to get album art

        viewHolder.itemView.findViewById<TextView>(ViewIds.tv_artist_name_art).text=artists[position].artistName
        viewHolder.itemView.findViewById<TextView>(ViewIds.tv_song_number).text=
            artists[position].describeSongCount(context)
        // Every artist row uses the single decorDrawable placeholder rather than a cycled one, and
        // the image is decoded at 450 by 450.
        Glide.with(context)
            .asBitmap()
            .load(albumArtUri) // Load album art using the URI
            .override(450,450)
            .placeholder(AppResources.decorDrawable)
            .into(viewHolder.itemView.findViewById<ImageView>(ViewIds.img_artist)) // Load album art into ImageView

        viewHolder.itemView.findViewById<ImageButton>(ViewIds.ic_more).setOnClickListener {

            // The dialog receives the whole artists list and this row's position as well as the
            // artist id.
            val customDialog = ArtistDetailDialog(context,artists[position].artistId,artists,position)
            customDialog.setCancelable(true)
            customDialog.show()
        }

        viewHolder.itemView.setOnClickListener {


            // Unlike album taps, no placeholder index is recorded here; only the category and the
            // selected id are set.
            val activity = context as MainActivity
            activity.selectedCategory = "artist"
            // This is set before any navigation branch runs, so the id is in place before
            // ArtistDetailFragment is committed.
            mainViewModel.selectedArtistId.value = artists[position].artistId

            // When PreferenceStore.isRunning is true, the counter is left untouched and the last
            // branch navigates directly.
            if (!PreferenceStore.isRunning) {
                val musicService = MusicService.instance!!
                // This is the same adClickCount counter that AlbumAdapter advances, so album
                // and artist clicks count toward the same every-fifth-click ad attempt. For
                // example, three album taps then two artist taps move it from 0 to 5.
                if(musicService.adClickCount % 5 ==0){
                    val interstitialAd = activity.interstitialAd!!
                    // If the ad is loaded, it is shown and the counter advanced. The fragment swap
                    // then waits 100 ms in the activity's lifecycleScope, which cancels it if the
                    // activity is destroyed first.
                    if (interstitialAd.isLoaded) {
                        interstitialAd.show()
                        musicService.adClickCount++
                        activity.lifecycleScope.launch(Dispatchers.Main) {
                            delay(100)
                            activity.supportFragmentManager.beginTransaction()
                                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.slide_out) // Add slide out animation
                                .replace(R.id.fragment_container, ArtistDetailFragment())
                                .addToBackStack(null)
                                .commit()
                            }
                    } else {
                        // With no loaded ad, a new load is requested and the counter still
                        // advances, so the next attempt is five taps later rather than on the next
                        // tap.
                        activity.loadInterstitialAd()
                        musicService.adClickCount++
                        activity.supportFragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.slide_out) // Add slide out animation
                            .replace(R.id.fragment_container, ArtistDetailFragment())
                            .addToBackStack(null)
                            .commit()
                    }

                }else{
                    // On a tap that is not an ad turn, only the counter moves, for example from 3
                    // to 4, and the detail screen opens at once.
                    musicService.adClickCount++
                    activity.supportFragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.slide_out) // Add slide out animation
                        .replace(R.id.fragment_container, ArtistDetailFragment())
                        .addToBackStack(null)
                        .commit()
                }
            } else {
                // Because of addToBackStack(null), Back returns to the artist list, and slide_out
                // plays as the detail screen leaves.
                activity.supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.slide_out) // Add slide out animation
                    .replace(R.id.fragment_container, ArtistDetailFragment())
                    .addToBackStack(null)
                    .commit()
            }

        }
    }

    override fun getItemCount(): Int = artists.size
}
