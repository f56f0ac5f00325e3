/*
 * Lists background theme drawables as thumbnails, checks the selected one and lets the user pick a
 * new app background. On bind, the row equal to selectedTheme gets a check icon and also loads its
 * drawable, center-cropped, into activity_bg_theme, so that preview follows whichever selected row
 * binds. A tap requires the context to be a ThemePickerActivity. It loads a paired image into that
 * activity's bg_theme view and the theme itself into img_container_themes. It then updates
 * selectedTheme, rebinds all rows, publishes the choice through AppResources and saves it under
 * "appBackground".
 */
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
import com.bumptech.glide.Glide
import com.lanradex.promusicplayer.ui.activitys.ThemePickerActivity

class ThemeAdapter(
    val context: Context,
    val themes: Array<Int>,
    val activity_bg_theme: ImageView
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts from the current app background so the saved theme is checked when the list first
     * appears; the comparison is by resource ID.
     */
    var selectedTheme = AppResources.backgroundDrawable

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ThemeHolder(LayoutInflater.from(context).inflate(R.layout.item_theme, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val themeHolder = holder as ThemeHolder
        Glide.with(context)
            .load(themes[position])

            .into(themeHolder.view.findViewById<View>(ViewIds.image_theme) as ImageView)
        // Only the matching row writes to activity_bg_theme; if no row matches, that view keeps
        // whatever it showed before.
        if (!(themes[position] == selectedTheme)) {
            themeHolder.view.findViewById<ImageView>(ViewIds.img_choose).visibility = View.GONE

        }else{
            themeHolder.view.findViewById<ImageView>(ViewIds.img_choose).visibility = View.VISIBLE


            Glide.with(context)
                .load(themes[position])

                .centerCrop()
                .into(activity_bg_theme)
            Glide.with(context)
                .load(R.drawable.round_done_white_36dp)

                .into(themeHolder.view.findViewById<View>(ViewIds.img_choose) as ImageView)
        }
        themeHolder.view.findViewById<View>(ViewIds.image_theme).setOnClickListener {
            // The cast throws ClassCastException if the adapter was built with any other kind of
            // context.
            val themePickerActivity = context as ThemePickerActivity
            val themeRes = themes[position]
            // Maps each bg drawable to a paired ig drawable for bg_theme; mbg1 loads ig7 just as
            // bg7 does, and a theme not listed here leaves bg_theme unchanged.
            when (themeRes) {
                R.drawable.bg1 ->
                    Glide.with(themePickerActivity)
                        .load(R.drawable.ig1)
                        .into(themePickerActivity.findViewById<View>(ViewIds.bg_theme) as ImageView)
                R.drawable.bg2 ->
                    Glide.with(themePickerActivity)
                        .load(R.drawable.ig2)
                        .into(themePickerActivity.findViewById<View>(ViewIds.bg_theme) as ImageView)
                R.drawable.bg3 ->
                    Glide.with(themePickerActivity)
                        .load(R.drawable.ig3)
                        .into(themePickerActivity.findViewById<View>(ViewIds.bg_theme) as ImageView)
                R.drawable.bg4 ->
                    Glide.with(themePickerActivity)
                        .load(R.drawable.ig4)
                        .into(themePickerActivity.findViewById<View>(ViewIds.bg_theme) as ImageView)
                R.drawable.bg5 ->
                    Glide.with(themePickerActivity)
                        .load(R.drawable.ig5)
                        .into(themePickerActivity.findViewById<View>(ViewIds.bg_theme) as ImageView)
                R.drawable.bg6 ->
                    Glide.with(themePickerActivity)
                        .load(R.drawable.ig6)
                        .into(themePickerActivity.findViewById<View>(ViewIds.bg_theme) as ImageView)
                R.drawable.bg7 ->
                    Glide.with(themePickerActivity)
                        .load(R.drawable.ig7)
                        .into(themePickerActivity.findViewById<View>(ViewIds.bg_theme) as ImageView)
                R.drawable.mbg1 ->
                    Glide.with(themePickerActivity)
                        .load(R.drawable.ig7)
                        .into(themePickerActivity.findViewById<View>(ViewIds.bg_theme) as ImageView)
                R.drawable.bg10 ->
                    Glide.with(themePickerActivity)
                        .load(R.drawable.ig10)
                        .into(themePickerActivity.findViewById<View>(ViewIds.bg_theme) as ImageView)
                R.drawable.bg8 ->
                    Glide.with(themePickerActivity)
                        .load(R.drawable.ig8)
                        .into(themePickerActivity.findViewById<View>(ViewIds.bg_theme) as ImageView)
                R.drawable.bg9 ->
                    Glide.with(themePickerActivity)
                        .load(R.drawable.ig9)
                        .into(themePickerActivity.findViewById<View>(ViewIds.bg_theme) as ImageView)
            }

            // Unlike bg_theme, this view gets the chosen theme drawable itself, center-cropped.
            Glide.with(themePickerActivity)
                .load(themeRes)

                .centerCrop()
                .into(themePickerActivity.findViewById<View>(ViewIds.img_container_themes) as ImageView)
            selectedTheme = themeRes

            // Rebinding moves the check, and through onBindViewHolder it also reloads
            // activity_bg_theme with the new selection.
            this@ThemeAdapter.notifyDataSetChanged()
            AppResources.backgroundDrawable = themeRes
            // The flag tells observers of backgroundChanged that backgroundDrawable has been
            // replaced.
            AppResources.backgroundChanged.value = true
            PreferenceStore.setPreference(themePickerActivity, "appBackground", themeRes)
        }
    }

    override fun getItemCount(): Int {
        return themes.size
    }

    class ThemeHolder(var view: View) : RecyclerView.ViewHolder(view)
}
