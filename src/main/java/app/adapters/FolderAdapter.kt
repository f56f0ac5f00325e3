/*
 * Lists SongCollection entries as rows showing name and song count; a tap stores the folder name
 * in the shared MusicViewModel and replaces the activity's fragment container with
 * FolderDetailFragment, added to the back stack. Unless PreferenceStore.isRunning is true, each
 * tap first goes through a counter on the MusicService instance that decides whether the
 * activity's interstitial is shown.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.library.model.SongCollection
import app.prefs.PreferenceStore
import app.resources.ViewIds
import app.sort.MusicViewModel
import app.ui.detail.FolderDetailFragment
import best.audio.music.player.R
import com.lanradex.promusicplayer.service.MusicService
import com.lanradex.promusicplayer.ui.activitys.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FolderAdapter(val context: Context,val mainViewModel: MusicViewModel):RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Rows read this list by index, so after changing it the caller must notify the adapter;
     * nothing here does.
     */
    var folders:MutableList<SongCollection> = mutableListOf()

    class FolderViewHolder(val binder: View) :RecyclerView.ViewHolder(binder)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val folderList = LayoutInflater.from(context).inflate(R.layout.item_folder,parent,false)
        return FolderViewHolder(folderList)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as FolderViewHolder
        holder.binder.findViewById<TextView>(ViewIds.tv_folder_name).text =folders[position].name
        // Example: a folder with 12 songs shows "12 " followed by the song_number string.
        holder.binder.findViewById<TextView>(ViewIds.tv_song_number).text = "${folders[position].songs.size} ${context.getString(R.string.song_number)}"

        holder.binder.setOnClickListener {
            // The tap path needs context to be a MainActivity and MusicService.instance to be
            // non-null, or the casts and !! throw.
            mainViewModel.selectedFolderName.value = folders[position].name
            ((context) as MainActivity).selectedCategory = "folder"
            if (!PreferenceStore.isRunning) {
                // Every fifth opening shows the interstitial ad first, if one is loaded
                if (MusicService.instance!!.adClickCount % 5 == 0) {

                    // Trace from a counter of 0: a loaded ad shows and the counter becomes 1. Taps
                    // at 1 to 4 just increment and navigate, and at 5 the ad is checked again. An
                    // unloaded ad triggers a new load, and the tap navigates at once.
                    if ((context as MainActivity).interstitialAd!!.isLoaded) {
                        (context as MainActivity).interstitialAd!!.show()
                        MusicService.instance!!.adClickCount++
                        (context as MainActivity).lifecycleScope.launch(Dispatchers.Main) {
                            delay(100)
                            (context as MainActivity).supportFragmentManager.beginTransaction().setCustomAnimations(R.anim.fade_in,R.anim.fade_out,R.anim.fade_in,R.anim.slide_out).replace(R.id.fragment_container,FolderDetailFragment()).addToBackStack(null).commit()}
                        // Navigation then comes only from the delayed coroutine; without this
                        // return the transaction below would replace the container a second time.
                        return@setOnClickListener
                    } else {
                        (context as MainActivity).loadInterstitialAd()
                        MusicService.instance!!.adClickCount++
                    }
                } else {
                    MusicService.instance!!.adClickCount++
                }
            }
            (context as MainActivity).supportFragmentManager.beginTransaction().setCustomAnimations(R.anim.fade_in,R.anim.fade_out,R.anim.fade_in,R.anim.slide_out).replace(R.id.fragment_container,FolderDetailFragment()).addToBackStack(null).commit()
        }
    }

    override fun getItemCount(): Int {
        return folders.size
    }

}
