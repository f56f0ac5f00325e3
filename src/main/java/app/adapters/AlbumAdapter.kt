/*
 * Binds a mutable list of Album objects to rows built from item_album. Each row loads the album's
 * cover from the media album-art content URI over a rotating placeholder, and shows the album's
 * name and song count. A tap records the chosen album in the shared MusicViewModel and in the
 * activity, then swaps in AlbumDetailFragment. On some taps it first tries an interstitial ad,
 * driven by a counter kept on MusicService.
 */
package app.adapters

import android.content.ContentUris
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.resources.ViewIds
import app.library.model.Album
import app.prefs.PreferenceStore
import app.sort.MusicViewModel
import app.ads.ui.AppResources
import app.ui.detail.AlbumDetailFragment
import best.audio.music.player.R
import com.bumptech.glide.Glide
import com.lanradex.promusicplayer.service.MusicService
import com.lanradex.promusicplayer.ui.activitys.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The context must be the MainActivity, because the row click handler casts it to reach the
 * fragment manager and the ad fields.
 */
class AlbumAdapter(
    private val context: Context,
    private val mainViewModel: MusicViewModel
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Bind, click and item count all read this list by position, and the adapter never calls a
     * notify method itself.
     */
    var albums: MutableList<Album> = mutableListOf()


    class AlbumViewHolder(val binder: View) : RecyclerView.ViewHolder(binder)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_album, parent, false)
        return AlbumViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as AlbumViewHolder


        val sArtworkUri = "content://media/external/audio/albumart".toUri()
        val albumArtUri = ContentUris.withAppendedId(sArtworkUri, albums[position].albumId.toLong()) // Use albumId to get album art
        viewHolder.itemView.findViewById<ImageView>(ViewIds.img_album).clipToOutline = true


        // This is taken once per bind, so each row gets the next placeholder in the cycle, and the
        // click handler below reuses the same index.
        val cycleIndex = AppResources.nextCycle()

        Glide.with(context)
            .asBitmap()
            .load(albumArtUri) // Load album art using the URI
            .placeholder(AppResources.backgroundDrawables[cycleIndex])
            .override(440,440)

            .into(viewHolder.itemView.findViewById<ImageView>(ViewIds.img_album)) // Load album art into ImageView


        // Only the literal "<unknown>" is replaced with "unknown"; every other name is shown as
        // stored.
        if(albums[position].albumName=="<unknown>"){
            viewHolder.itemView.findViewById<TextView>(ViewIds.tv_album_name).text="unknown"
        }else {
            viewHolder.itemView.findViewById<TextView>(ViewIds.tv_album_name).text=albums[position].albumName
        }
        viewHolder.itemView.findViewById<TextView>(ViewIds.tv_song_number).text=
            albums[position].describeSongCount(context)
        viewHolder.itemView.findViewById<FrameLayout>(ViewIds.container_album).setOnClickListener {
            // This stores the placeholder index picked when this row was bound, not a newly drawn
            // one.
            AppResources.selectedAlbumPlaceholder = cycleIndex
            val activity = context as MainActivity
            activity.selectedCategory = "album"
            // This is set before any navigation branch runs, so the id is in place before
            // AlbumDetailFragment is committed.
            mainViewModel.selectedAlbumId.value = albums[position].albumId
            val musicService = MusicService.instance!!
            // When PreferenceStore.isRunning is true, the ad counter is left untouched and the
            // last branch opens the detail screen directly.
            if (!PreferenceStore.isRunning) {
                // An ad is tried only when the counter is a multiple of five. At 0 the ad is tried
                // and the counter becomes 1, taps at 1 through 4 just navigate, and a tap at 5
                // tries again.
                if (musicService.adClickCount % 5 == 0) {
                    val interstitialAd = activity.interstitialAd!!
                    if (interstitialAd.isLoaded) {
                        interstitialAd.show()
                        musicService.adClickCount++
                        activity.lifecycleScope.launch(Dispatchers.Main) {
                            delay(100)
                            activity.supportFragmentManager.beginTransaction()
                                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.slide_out) // Add slide out animation
                                .replace(R.id.fragment_container, AlbumDetailFragment())                             .addToBackStack(null)
                                .commit()
                        }
                    } else {
                        // With no loaded ad, a new load is requested and the counter still
                        // advances (5 becomes 6), so the next attempt comes five taps later.
                        activity.loadInterstitialAd()
                        musicService.adClickCount++
                        activity.supportFragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.slide_out) // Add slide out animation
                            .replace(R.id.fragment_container, AlbumDetailFragment())                         .addToBackStack(null)
                            .commit()
                    }

                }else{
                    musicService.adClickCount++
                    activity.supportFragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.slide_out) // Add slide out animation
                        .replace(R.id.fragment_container, AlbumDetailFragment())                     .addToBackStack(null)
                        .commit()
                }
            } else {

                // Because of addToBackStack(null), Back returns to this list, and the fourth
                // animation (slide_out) plays as the detail screen leaves.
                activity.supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.slide_out) // Add slide out animation
                    .replace(R.id.fragment_container, AlbumDetailFragment())                     .addToBackStack(null)
                    .commit()
            }
        }
    }

    override fun getItemCount(): Int = albums.size
}
