/*
 * Shows each SongFolder in genres as a card with its name, its song count and a
 * background-and-icon artwork pair picked by row position and loaded through Glide. Tapping the
 * card's view_genres area stores the genre name and row position in the shared MusicViewModel,
 * then replaces the activity's fragment container with GenreFragment on the back stack. Unless
 * PreferenceStore.isRunning is true, the same MusicService counter that folder taps use first
 * decides whether the activity's interstitial is shown.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.library.model.SongFolder
import app.prefs.PreferenceStore
import app.resources.ViewIds
import app.sort.MusicViewModel
import app.ui.detail.GenreFragment
import best.audio.music.player.R
import com.bumptech.glide.Glide
import com.lanradex.promusicplayer.service.MusicService
import com.lanradex.promusicplayer.ui.activitys.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GenresAdapter(val mContext: Context,val mainViewModel: MusicViewModel):RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read by index on every bind and again inside each click listener; the caller must notify the
     * adapter after changing it.
     */
    var genres:MutableList<SongFolder> = mutableListOf()

    class GenresViewHolder(val binder: View) :RecyclerView.ViewHolder(binder)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val genresList = LayoutInflater.from(mContext).inflate(R.layout.item_genres,parent,false)
        return GenresViewHolder(genresList)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as GenresViewHolder
        holder.binder.findViewById<TextView>(ViewIds.text_genres_name).text =genres[position].name
        // For a genre with seven songs this reads "7 " followed by the song_number string.
        holder.binder.findViewById<TextView>(ViewIds.tv_song_number).text = "${genres[position].songs.size} ${mContext.getString(R.string.song_number)}"
        // Clipping to the outline keeps the artwork inside the image view's outline shape instead
        // of drawing past it.
        holder.binder.findViewById<ImageView>(ViewIds.img_genres).setClipToOutline(true)

        // Artwork cycles through seven images; positions past 41 use the first one
        if (position == 0 || position == 7 || position == 14 || position == 21  || position == 28  || position == 35) {
            Glide.with(mContext).load(R.drawable.genres01)
                .into(holder.binder.findViewById<ImageView>(ViewIds.img_genres))
            // centerCrop is applied only to the small icon; the background request here adds no
            // transform.
            Glide.with(mContext).load(R.drawable.ic_genres1).centerCrop()
                .into(holder.binder.findViewById<ImageView>(ViewIds.img_genres_icon))
        }
        if (position == 1 || position == 8 || position == 15 || position == 22  || position == 29  || position == 36) {
            Glide.with(mContext).load(R.drawable.genres02)
                .into(holder.binder.findViewById<ImageView>(ViewIds.img_genres))
            Glide.with(mContext).load(R.drawable.ic_genres2).centerCrop()
                .into(holder.binder.findViewById<ImageView>(ViewIds.img_genres_icon))
        }
        // Each block matches one remainder of position divided by 7 within 0..41; for example, 23
        // = 3*7 + 2 lands here and gets genres03 with ic_genres3.
        if (position == 2 || position == 9 || position == 16 || position == 23  || position == 30  || position == 37) {
            Glide.with(mContext).load(R.drawable.genres03)
                .into(holder.binder.findViewById<ImageView>(ViewIds.img_genres))
            Glide.with(mContext).load(R.drawable.ic_genres3).centerCrop()
                .into(holder.binder.findViewById<ImageView>(ViewIds.img_genres_icon))
        }
        if (position == 3 || position == 10 || position == 17 || position == 24  || position == 31  || position == 38) {
            Glide.with(mContext).load(R.drawable.genres04)
                .into(holder.binder.findViewById<ImageView>(ViewIds.img_genres))
            Glide.with(mContext).load(R.drawable.ic_genres4).centerCrop()
                .into(holder.binder.findViewById<ImageView>(ViewIds.img_genres_icon))
        }
        if (position == 4 || position == 11 || position == 18 || position == 25  || position == 32  || position == 39) {
            Glide.with(mContext).load(R.drawable.genres05)
                .into(holder.binder.findViewById<ImageView>(ViewIds.img_genres))
            Glide.with(mContext).load(R.drawable.ic_genres5).centerCrop()
                .into(holder.binder.findViewById<ImageView>(ViewIds.img_genres_icon))
        }
        if (position == 5 || position == 12 || position == 19 || position == 26  || position == 33  || position == 40) {
            Glide.with(mContext).load(R.drawable.genres06)
                .into(holder.binder.findViewById<ImageView>(ViewIds.img_genres))
            Glide.with(mContext).load(R.drawable.ic_genres6).centerCrop()
                .into(holder.binder.findViewById<ImageView>(ViewIds.img_genres_icon))
        }
        if (position == 6 || position == 13 || position == 20 || position == 27  || position == 34  || position == 41) {
            Glide.with(mContext).load(R.drawable.genres07)
                .into(holder.binder.findViewById<ImageView>(ViewIds.img_genres))
            Glide.with(mContext).load(R.drawable.ic_genres7).centerCrop()
                .into(holder.binder.findViewById<ImageView>(ViewIds.img_genres_icon))
        }
        // Example: position 45 leaves remainder 3 but lands here and gets genres01, not genres04.
        // Together the blocks match every non-negative position exactly once, so each bind starts
        // fresh loads into both image views and a recycled row never keeps its previous artwork.
        if (position > 41) {
            Glide.with(mContext).load(R.drawable.genres01)
                .into(holder.binder.findViewById<ImageView>(ViewIds.img_genres))
            Glide.with(mContext).load(R.drawable.ic_genres1).centerCrop()
                .into(holder.binder.findViewById<ImageView>(ViewIds.img_genres_icon))
        }

        // Only the view_genres child responds to taps, not the whole row.
        holder.binder.findViewById<View>(ViewIds.view_genres).setOnClickListener {
            mainViewModel.selectedGenreName.value = genres[position].name
            ((mContext) as MainActivity).selectedCategory = "genres"

            // The row position is stored alongside the genre name.
            mainViewModel.selectedPosition = position


            // The counter is shared with folder taps, so both advance one sequence: a folder tap
            // at 0 followed by a genre tap leaves the genre tap seeing 1, and it skips the ad
            // check.
            if (!PreferenceStore.isRunning) {
                // Every fifth opening shows the interstitial ad first, if one is loaded
                if (MusicService.instance!!.adClickCount % 5 == 0) {

                    // If the ad is loaded, it shows, the counter advances and the transaction is
                    // posted 100 ms later on the main dispatcher in the activity's lifecycleScope.
                    // The return keeps the immediate transaction below from also running.
                    if ((mContext as MainActivity).interstitialAd!!.isLoaded) {
                        (mContext as MainActivity).interstitialAd!!.show()
                        MusicService.instance!!.adClickCount++
                        (mContext as MainActivity).lifecycleScope.launch(Dispatchers.Main) {
                            delay(100)
                            (mContext as MainActivity).supportFragmentManager.beginTransaction().setCustomAnimations(R.anim.fade_in,R.anim.fade_out,R.anim.fade_in,R.anim.slide_out).replace(R.id.fragment_container,GenreFragment()).addToBackStack(null).commit()}
                        return@setOnClickListener
                    } else {
                        (mContext as MainActivity).loadInterstitialAd()
                        // An unloaded ad requests a new load and still advances the counter, then
                        // falls through to navigate at once.
                        MusicService.instance!!.adClickCount++
                    }
                } else {
                    // Taps between multiples of five only advance the counter. The navigation
                    // below then uses fade_in and fade_out going forward, and fade_in with
                    // slide_out when the entry is popped.
                    MusicService.instance!!.adClickCount++
                }
            }
            (mContext as MainActivity).supportFragmentManager.beginTransaction().setCustomAnimations(R.anim.fade_in,R.anim.fade_out,R.anim.fade_in,R.anim.slide_out).replace(R.id.fragment_container,GenreFragment()).addToBackStack(null).commit()
        }
    }


    /**
     * Zero for an empty genres list, so no rows are bound.
     */
    override fun getItemCount(): Int {
        return genres.size
    }

}
