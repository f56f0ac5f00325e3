package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ViewIds
import app.ads.ui.AppResources
import app.prefs.PreferenceStore
import best.audio.music.player.R
import com.lanradex.promusicplayer.ui.activitys.ThemePickerActivity

/**
 * Lists background drawables. Tapping one applies it to the picker screen, the global background
 * and the stored preferences.
 */
class ThemeAdapter(
    val context: Context,
    val themes: Array<Int>,
    val activity_bg_theme: ImageView
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts from the current global background, so the matching item shows the check mark on
     * first display.
     */
    var selectedTheme = AppResources.backgroundDrawable

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ThemeHolder(LayoutInflater.from(context).inflate(R.layout.item_theme, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val themeHolder = holder as ThemeHolder
        c.d.a.b.c(context)
            .a(themes[position])

            .a(themeHolder.view.findViewById<View>(ViewIds.image_theme) as ImageView)
        // Only the item equal to selectedTheme shows img_choose. The GONE branch is needed because
        // recycled holders may still carry VISIBLE from an earlier item.
        if (!(themes[position] == selectedTheme)) {
            themeHolder.view.findViewById<ImageView>(ViewIds.img_choose).visibility = View.GONE

        }else{
            themeHolder.view.findViewById<ImageView>(ViewIds.img_choose).visibility = View.VISIBLE


            // Each bind of the selected item also repaints activity_bg_theme with that item's
            // drawable.
            c.d.a.b.c(context)
                .a(themes[position])

                .a()
                .a(activity_bg_theme)
            c.d.a.b.c(context)
                .a(R.drawable.round_done_white_36dp)

                .a(themeHolder.view.findViewById<View>(ViewIds.img_choose) as ImageView)
        }
        themeHolder.view.findViewById<View>(ViewIds.image_theme).setOnClickListener {
            // The adapter must be built with a ThemePickerActivity context. Any other Context
            // throws ClassCastException on tap.
            val themePickerActivity = context as ThemePickerActivity
            val themeRes = themes[position]
            // Maps each background to its image for bg_theme, and mbg1 reuses ig7. A drawable not
            // listed here leaves bg_theme unchanged.
            when (themeRes) {
                R.drawable.bg1 ->
                    c.d.a.b.a(themePickerActivity)
                        .a(R.drawable.ig1)
                        .a(themePickerActivity.findViewById<View>(ViewIds.bg_theme) as ImageView)
                R.drawable.bg2 ->
                    c.d.a.b.a(themePickerActivity)
                        .a(R.drawable.ig2)
                        .a(themePickerActivity.findViewById<View>(ViewIds.bg_theme) as ImageView)
                R.drawable.bg3 ->
                    c.d.a.b.a(themePickerActivity)
                        .a(R.drawable.ig3)
                        .a(themePickerActivity.findViewById<View>(ViewIds.bg_theme) as ImageView)
                R.drawable.bg4 ->
                    c.d.a.b.a(themePickerActivity)
                        .a(R.drawable.ig4)
                        .a(themePickerActivity.findViewById<View>(ViewIds.bg_theme) as ImageView)
                R.drawable.bg5 ->
                    c.d.a.b.a(themePickerActivity)
                        .a(R.drawable.ig5)
                        .a(themePickerActivity.findViewById<View>(ViewIds.bg_theme) as ImageView)
                R.drawable.bg6 ->
                    c.d.a.b.a(themePickerActivity)
                        .a(R.drawable.ig6)
                        .a(themePickerActivity.findViewById<View>(ViewIds.bg_theme) as ImageView)
                R.drawable.bg7 ->
                    c.d.a.b.a(themePickerActivity)
                        .a(R.drawable.ig7)
                        .a(themePickerActivity.findViewById<View>(ViewIds.bg_theme) as ImageView)
                R.drawable.mbg1 ->
                    c.d.a.b.a(themePickerActivity)
                        .a(R.drawable.ig7)
                        .a(themePickerActivity.findViewById<View>(ViewIds.bg_theme) as ImageView)
                R.drawable.bg10 ->
                    c.d.a.b.a(themePickerActivity)
                        .a(R.drawable.ig10)
                        .a(themePickerActivity.findViewById<View>(ViewIds.bg_theme) as ImageView)
                R.drawable.bg8 ->
                    c.d.a.b.a(themePickerActivity)
                        .a(R.drawable.ig8)
                        .a(themePickerActivity.findViewById<View>(ViewIds.bg_theme) as ImageView)
                R.drawable.bg9 ->
                    c.d.a.b.a(themePickerActivity)
                        .a(R.drawable.ig9)
                        .a(themePickerActivity.findViewById<View>(ViewIds.bg_theme) as ImageView)
            }

            // img_container_themes always gets themeRes itself, whichever branch ran above.
            c.d.a.b.a(themePickerActivity)
                .a(themeRes)

                .a()
                .a(themePickerActivity.findViewById<View>(ViewIds.img_container_themes) as ImageView)
            // selectedTheme must change before notifyDataSetChanged, so the rebind moves the check
            // mark to the tapped item.
            selectedTheme = themeRes

            this@ThemeAdapter.notifyDataSetChanged()
            // The global value, the live-data signal and the "appBackground" preference are all
            // updated, so other screens and later launches see the choice.
            AppResources.backgroundDrawable = themeRes
            AppResources.adLiveData.b(true)
            PreferenceStore.setPreference(themePickerActivity, "appBackground", themeRes)
        }
    }

    override fun getItemCount(): Int {
        return themes.size
    }

    class ThemeHolder(var view: View) : RecyclerView.ViewHolder(view)
}
