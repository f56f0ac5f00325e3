/*
 * Builds a screen for picking a background theme. onCreate sets up the toolbar with an up arrow
 * and paints the window with the background drawable currently held in AppResources. It then loads
 * a matching preview image into the bg_theme view through Glide. Finally it passes the selectable
 * backgrounds and the img_container_themes view to ThemeAdapter, which is shown in a horizontal
 * RecyclerView. Tapping the up arrow returns through onBackPressed.
 */
package com.lanradex.promusicplayer.ui.activitys

import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.ThemeAdapter
import app.ads.ui.AppResources
import best.audio.music.player.R
import com.bumptech.glide.Glide

class ThemePickerActivity : AppCompatActivity() {

    private lateinit var themeAdapter: ThemeAdapter
    /**
     * The order here is the order handed to ThemeAdapter, with mbg1 placed after the ten numbered
     * backgrounds.
     */
    private val backgroundResIds = arrayOf(
        R.drawable.bg1,
        R.drawable.bg2,
        R.drawable.bg3,
        R.drawable.bg4,
        R.drawable.bg5,
        R.drawable.bg6,
        R.drawable.bg7,
        R.drawable.bg8,
        R.drawable.bg9,
        R.drawable.bg10,
        R.drawable.mbg1
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_theme_picker)

        val toolbar = findViewById<Toolbar>(R.id.themes_toolbar)
        setSupportActionBar(toolbar)

        // The non-null assertion depends on setSupportActionBar having run just above; called
        // before it, supportActionBar would be null.
        supportActionBar!!.apply {
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.choose_theme)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp)
        }

        // The stored background is read once, at creation, so this screen's window background
        // reflects the value held at that moment.
        val bgResId: Int = AppResources.backgroundDrawable
        window.setBackgroundDrawableResource(bgResId)

        // Maps the current background to its preview image, for example bg3 to ig3. Both mbg1 and
        // bg7 load ig7. There is no else branch, so an id outside these eleven loads nothing into
        // bg_theme.
        when (bgResId) {
            R.drawable.mbg1 -> {
                Glide.with(this)
                    .load(R.drawable.ig7)
                    .into(findViewById<ImageView>(R.id.bg_theme))
            }
            R.drawable.bg1 -> {
                Glide.with(this)
                    .load(R.drawable.ig1)
                    .into(findViewById<ImageView>(R.id.bg_theme))
            }
            R.drawable.bg2 -> {
                Glide.with(this)
                    .load(R.drawable.ig2)
                    .into(findViewById<ImageView>(R.id.bg_theme))
            }
            R.drawable.bg3 -> {
                Glide.with(this)
                    .load(R.drawable.ig3)
                    .into(findViewById<ImageView>(R.id.bg_theme))
            }
            R.drawable.bg4 -> {
                Glide.with(this)
                    .load(R.drawable.ig4)
                    .into(findViewById<ImageView>(R.id.bg_theme))
            }
            R.drawable.bg5 -> {
                Glide.with(this)
                    .load(R.drawable.ig5)
                    .into(findViewById<ImageView>(R.id.bg_theme))
            }
            R.drawable.bg6 -> {
                Glide.with(this)
                    .load(R.drawable.ig6)
                    .into(findViewById<ImageView>(R.id.bg_theme))
            }
            R.drawable.bg7 -> {
                Glide.with(this)
                    .load(R.drawable.ig7)
                    .into(findViewById<ImageView>(R.id.bg_theme))
            }
            R.drawable.bg8 -> {
                Glide.with(this)
                    .load(R.drawable.ig8)
                    .into(findViewById<ImageView>(R.id.bg_theme))
            }
            R.drawable.bg9 -> {
                Glide.with(this)
                    .load(R.drawable.ig9)
                    .into(findViewById<ImageView>(R.id.bg_theme))
            }
            R.drawable.bg10 -> {
                Glide.with(this)
                    .load(R.drawable.ig10)
                    .into(findViewById<ImageView>(R.id.bg_theme))
            }
        }

        // The adapter receives the same array as this screen and the img_container_themes view,
        // which is a different view from bg_theme loaded above.
        themeAdapter = ThemeAdapter(
            this,
            backgroundResIds,
            findViewById<ImageView>(R.id.img_container_themes)
        )

        findViewById<RecyclerView>(R.id.rv_themes_picker).apply {
            setHasFixedSize(true)
            // The false argument keeps items laid out left to right rather than reversed.
            layoutManager = LinearLayoutManager(
                this@ThemePickerActivity,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            adapter = themeAdapter
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // This id arrives from the up arrow enabled on the action bar in onCreate.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
