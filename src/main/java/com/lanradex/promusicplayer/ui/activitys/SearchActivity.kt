/*
 * Shows every track on the device in a list and narrows it as the user types into a toolbar search
 * view. onCreate loads the full track list from the repository singleton and binds it to the
 * adapter. onCreateOptionsMenu then builds and expands the search view and registers this activity
 * as its listener. Each text change either restores the saved full list or launches a coroutine
 * search with the lowercased query and the sort type read from the launching intent. Collapsing
 * the search view, pausing and submitting all hide the keyboard, and collapsing also closes the
 * screen.
 */
package com.lanradex.promusicplayer.ui.activitys

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.ViewIds
import app.adapters.SearchAdapter
import app.playlist.sync.ReadAudioFromDeviceRepository
import app.library.model.Song
import app.ads.ui.AppResources
import app.ads.ui.searchAllCoroutine
import best.audio.music.player.R
import com.l4digital.fastscroll.FastScroller
import kotlinx.coroutines.launch
import java.util.Locale

class SearchActivity : AppCompatActivity(), SearchView.OnQueryTextListener {

    private lateinit var searchView: SearchView
    /**
     * Read from the "page" intent extra in onCreate, defaulting to 1 when the extra is absent, and
     * handed to the search as its sort type.
     */
    private var page = 1
    /**
     * Snapshot of all tracks taken in onCreate; clearing the query puts this list back into the
     * adapter without searching again.
     */
    private var songList: List<Song>? = null
    var searchAdapter: SearchAdapter? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.setBackgroundDrawableResource(AppResources.backgroundDrawable)
        setContentView(R.layout.activity_search)

        page = intent.getIntExtra("page", 1)
        setSupportActionBar(findViewById(ViewIds.search_toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp)
        supportActionBar!!.title = ""

        songList = ReadAudioFromDeviceRepository.getInstance().allTracks
        searchAdapter = SearchAdapter(this, songList)
        findViewById<RecyclerView>(ViewIds.rv_search).setHasFixedSize(true)
        findViewById<RecyclerView>(ViewIds.rv_search).layoutManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false
        )
        findViewById<RecyclerView>(ViewIds.rv_search).adapter = searchAdapter
        findViewById<FastScroller>(ViewIds.fast_scroller).attachRecyclerView(findViewById(ViewIds.rv_search))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)
        val item = menu!!.findItem(R.id.search)
        searchView = item.actionView as SearchView
        searchView.queryHint = getString(R.string.search)
        searchView.maxWidth = Int.MAX_VALUE
        // The item is expanded at once, so the search field is already open when the screen
        // appears instead of waiting for a tap on the icon.
        item.expandActionView()
        searchView.setOnQueryTextListener(this)

        item.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true
            }

            // Collapsing the search view ends the whole activity; returning false suppresses the
            // collapse itself while the activity finishes.
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                hideKeyboardAndClearFocus()
                finish()
                return false
            }
        })
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // An empty query restores the full snapshot. A null query falls into the else branch and
        // fails the null check there, so nothing happens.
        if (newText == "") {
            if (songList != null && searchAdapter != null) {
                searchAdapter!!.setData(songList!!)
                searchAdapter!!.notifyDataSetChanged()
            }
        } else {
            val i = page
            if (newText != null && newText.isNotEmpty()) {
                val values = ArrayList<Any>()
                // Each non-empty change launches a separate coroutine in lifecycleScope, so every
                // search is tied to this activity's lifecycle.
                lifecycleScope.launch {
                    // The search reads the repository's current track list rather than the
                    // snapshot, and gets a fresh empty list as displayedData. For example, " Queen
                    // " is lowercased and then trimmed to "queen"; Locale.ROOT keeps the
                    // lowercasing independent of the device language.
                    searchAllCoroutine(
                        activity = this@SearchActivity,
                        songList = ReadAudioFromDeviceRepository.getInstance().allTracks,
                        filter = newText.lowercase(Locale.ROOT).trim(),
                        sortType = i,
                        displayedData = values
                    )
                }
            }
        }
        // Returning false lets the search view carry out its default handling for the text change.
        return false
    }

    /**
     * searchView is lateinit and only set in onCreateOptionsMenu. Before the menu has been created
     * there is no search view to clear.
     */
    fun hideKeyboardAndClearFocus() {
        // The keyboard is hidden only when some view holds focus, because hiding it needs that
        // view's window token.
        val focusedView = this.currentFocus
        focusedView?.let {
            val inputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputMethodManager?.hideSoftInputFromWindow(it.windowToken, 0)
        }
        if (::searchView.isInitialized) searchView.clearFocus()
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Submitting only hides the keyboard; the filtering happens in onQueryTextChange, not
        // here.
        hideKeyboardAndClearFocus()
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The toolbar's up arrow (android.R.id.home) behaves like the back button; any other item goes
     * to the default handler.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId != android.R.id.home) {
            super.onOptionsItemSelected(item)
        } else {
            onBackPressed()
            true
        }
    }

    override fun onPause() {
        // The keyboard is hidden whenever the activity pauses, including when it finishes after
        // the search view collapses.
        hideKeyboardAndClearFocus()
        super.onPause()
    }
}
