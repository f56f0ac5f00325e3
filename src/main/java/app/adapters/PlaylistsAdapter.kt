/*
 * Adapter for playlist rows built from PlaylistInfo, showing an icon and a background picked by
 * each row's order. A tap on a row's background or name stores the playlist's name as
 * selectedPlaylistId and its description as the title in the shared MusicViewModel. It then swaps
 * PlaylistDetailFragment into fragment_container on the back stack, so Back returns here. The
 * options icon opens a one-item menu whose delete action first removes the row from playlists and
 * from the view, then deletes the PlaylistInfo row and its PlaylistSongEntity rows by name on the
 * IO dispatcher. The list starts empty, and the caller fills it and notifies.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.playlist.db.PlaylistInfo
import app.resources.ViewIds
import app.sort.MusicViewModel
import app.ui.detail.PlaylistDetailFragment
import best.audio.music.player.R
import com.bumptech.glide.Glide
import com.lanradex.promusicplayer.ui.activitys.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Binds each PlaylistInfo row. The name view shows its description, and the background is chosen
 * from its order value. Click listeners hold the row position captured at bind time.
 */
class PlaylistsAdapter(
    private val context: Context,
    private val mainViewModel: MusicViewModel
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Edited in place by the delete menu action. Listener positions index into this list, so it
     * must stay in step with the notifications sent.
     */
    var playlists: MutableList<PlaylistInfo> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflated against the parent for its layout params but not attached, because the
        // RecyclerView attaches rows itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_playlist, parent, false)
        return PlaylistViewHolder(view)
    }

    /**
     * Every bind sets the text, icon, background and all listeners, so a recycled holder keeps
     * nothing from its previous playlist.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as PlaylistViewHolder
        // The name view is filled from description, not name; name is the key used for selection
        // and deletion.
        viewHolder.binder.findViewById<TextView>(ViewIds.tv_pl_name).text = playlists[position].description
        // Clips the image to its view's outline.
        viewHolder.binder.findViewById<ImageView>(ViewIds.image_pl).clipToOutline = true
        // Orders 1 to 5 pick bg_pl1 to bg_pl5. Any other value, including 0 or a negative one,
        // falls to bg_pl6. The icon is the same in every branch.
        when (playlists[position].order) {
            1 -> {
                Glide.with(context).load(R.drawable.ic_playlist_play).into(viewHolder.binder.findViewById(ViewIds.image_pl))
                viewHolder.binder.findViewById<FrameLayout>(ViewIds.background_pl).setBackgroundResource(R.drawable.bg_pl1)
            }
            2 -> {
                Glide.with(context).load(R.drawable.ic_playlist_play).into(viewHolder.binder.findViewById(ViewIds.image_pl))
                viewHolder.binder.findViewById<FrameLayout>(ViewIds.background_pl).setBackgroundResource(R.drawable.bg_pl2)
            }
            3 -> {
                Glide.with(context).load(R.drawable.ic_playlist_play).into(viewHolder.binder.findViewById(ViewIds.image_pl))
                viewHolder.binder.findViewById<FrameLayout>(ViewIds.background_pl).setBackgroundResource(R.drawable.bg_pl3)
            }
            4 -> {
                Glide.with(context).load(R.drawable.ic_playlist_play).into(viewHolder.binder.findViewById(ViewIds.image_pl))
                viewHolder.binder.findViewById<FrameLayout>(ViewIds.background_pl).setBackgroundResource(R.drawable.bg_pl4)
            }
            5 -> {
                Glide.with(context).load(R.drawable.ic_playlist_play).into(viewHolder.binder.findViewById(ViewIds.image_pl))
                viewHolder.binder.findViewById<FrameLayout>(ViewIds.background_pl).setBackgroundResource(R.drawable.bg_pl5)
            }
            else -> {
                Glide.with(context).load(R.drawable.ic_playlist_play).into(viewHolder.binder.findViewById(ViewIds.image_pl))
                viewHolder.binder.findViewById<FrameLayout>(ViewIds.background_pl).setBackgroundResource(R.drawable.bg_pl6)
            }
        }
        // Each bind creates new listeners, so a rebound row always carries its current position.
        viewHolder.binder.findViewById<ImageView>(ViewIds.img_pl_options).setOnClickListener(PlaylistMenuListener(this, viewHolder, position))
        viewHolder.binder.findViewById<FrameLayout>(ViewIds.background_pl).setOnClickListener(PlaylistClickListener(0, position, this))
        viewHolder.binder.findViewById<TextView>(ViewIds.tv_pl_name).setOnClickListener(PlaylistClickListener(1, position, this))
    }

    /**
     * Counts the current playlists; after a delete the count is already one smaller when
     * notifyItemRangeChanged reads it.
     */
    override fun getItemCount() = playlists.size

    /**
     * Not an inner class, so the holder keeps no reference to the adapter, and listeners are given
     * the adapter explicitly.
     */
    class PlaylistViewHolder(val binder: View) : RecyclerView.ViewHolder(binder)

    /**
     * kind 0 is the background tap and kind 1 is the name tap, and both open the same detail
     * screen. Any other kind throws.
     */
    class PlaylistClickListener(private val kind: Int, private val position: Int, private val adapter: PlaylistsAdapter) :
        View.OnClickListener {
        override fun onClick(view: View) {
            when (kind) {
                0, 1 -> {
                    // The playlist is read at click time from the captured position, so the list
                    // must not have shifted without a rebind.
                    val playlistInfo = adapter.playlists[position]
                    // The title and query are set before the detail fragment is created, so they
                    // are already in place when that fragment starts.
                    adapter.mainViewModel.selectedPlaylistId.value = playlistInfo.name
                    // The context must be MainActivity, or the cast below throws
                    // ClassCastException.
                    adapter.mainViewModel.setPlaylistTitle(playlistInfo.description)
                    (adapter.context as MainActivity).supportFragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.slide_out)
                        .replace(R.id.fragment_container, PlaylistDetailFragment()).addToBackStack(null).commit()
                }
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Opens the delete menu for one row, using the position fixed when the listener was made at
     * bind time.
     */
    class PlaylistMenuListener(val adapter: PlaylistsAdapter, val holder: PlaylistViewHolder, val position: Int) :
        View.OnClickListener {
        override fun onClick(view: View) {
            // Anchored to the row's own options icon.
            val popupMenu = PopupMenu(adapter.context, holder.binder.findViewById<ImageView>(ViewIds.img_pl_options))
            // The delete_playlist menu is inflated on each click, so each popup starts fresh.
            popupMenu.inflate(R.menu.delete_playlist)
            popupMenu.setOnMenuItemClickListener(PlaylistMenuItemListener(this))
            // Force the popup to show the menu item icons
            try {
                // Reaches the private mPopup field by reflection. If the field or method is not
                // found, the catch swallows it and the menu shows without icons.
                val declaredField = PopupMenu::class.java.getDeclaredField("mPopup")
                declaredField.isAccessible = true
                // fieldToSet is the helper object the menu holds, and setForceShowIcon is looked
                // up on its runtime class with a primitive boolean parameter.
                val fieldToSet = declaredField.get(popupMenu)
                fieldToSet.javaClass.getDeclaredMethod("setForceShowIcon", java.lang.Boolean.TYPE)
                    .invoke(fieldToSet, true)
            } catch (e: Exception) {}
            // show() is reached whether or not the icon reflection succeeded.
            popupMenu.show()
        }

        /**
         * Reaches the adapter and position through the menu listener that created it.
         */
        class PlaylistMenuItemListener(private val listener: PlaylistMenuListener) :
            PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                // Only the delete_playlist item does anything, and both the list edit and the
                // database work depend on it.
                if (item.itemId == R.id.delete_playlist) {
                    // The name is read before removeAt, because afterwards this index refers to
                    // the next playlist.
                    val playlist = listener.adapter.playlists[listener.position].name
                    // Set only when the list edit throws; in that case no database delete is
                    // started.
                    var removeFailed = false
                    // The row is removed from the list and the view first. If this throws, for
                    // example on a stale position, the database rows are left untouched.
                    try {
                        listener.adapter.playlists.removeAt(listener.position)
                        // Tells the RecyclerView that exactly one row left at this index, so it
                        // can animate the removal instead of redrawing the whole list.
                        listener.adapter.notifyItemRemoved(listener.position)
                        // Rebinds every row from the removed position on, so their listeners pick
                        // up shifted positions. With 5 rows and index 2 deleted, the old rows 3
                        // and 4 rebind as 2 and 3.
                        listener.adapter.notifyItemRangeChanged(listener.position, listener.adapter.itemCount, null)
                    } catch (_: Exception) {
                        removeFailed = true
                    }
                    // Runs on the IO dispatcher inside the activity's lifecycleScope. If the
                    // activity is destroyed first, the work is cancelled.
                    if (!removeFailed) {
                        (listener.adapter.context as MainActivity).lifecycleScope.launch(Dispatchers.IO) {
                            // The same name string keys both deletes: it matches PlaylistInfo.name
                            // in the first and PlaylistSongEntity.playlistId in the second, so a
                            // playlist's songs are stored under its name.
                            val db = listener.adapter.mainViewModel.database.historyDao()
                            // The delete and the sync each run as a separate write transaction.
                            // Because the coroutine is sequential, the sync starts only after the
                            // delete completes.
                            db.deletePlaylist(playlist)
                            val db2 = listener.adapter.mainViewModel.database.historyDao()
                            db2.deletePlaylistSongs(playlist)
                        }
                    }
                }
                // Returns true for every item, so clicks on other menu entries are consumed too.
                return true
            }
        }
    }
}
