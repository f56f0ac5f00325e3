/*
 * Shows a fixed row of six color swatches and marks the one equal to selectedColor with a check
 * icon. Tapping a swatch makes it the selection and rebinds every row so the check moves. It also
 * publishes the choice through AppResources, setting accentColor and the accentColorChanged flag,
 * and saves it under "textColor" in PreferenceStore.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.resources.ViewIds
import app.ads.ui.AppResources
import app.prefs.PreferenceStore
import best.audio.music.player.R
import com.bumptech.glide.Glide

class TextColorAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds a color resource ID that is compared by value with the entries of colors; if the
     * starting accent is not one of them, no swatch shows the check.
     */
    var selectedColor = AppResources.accentColor

    /**
     * These are resource IDs, not resolved colors, and the index in this array is the adapter
     * position, so getItemCount is its size.
     */
    val colors: Array<Int> = arrayOf(R.color.yellow, R.color.pink, R.color.green, R.color.blue, R.color.orange, R.color.red)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ColorHolder(LayoutInflater.from(context).inflate(R.layout.item_text_color, parent, false))
    }

     override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val colorHolder = holder as ColorHolder
        (colorHolder.view.findViewById<ImageView>(ViewIds.image_bg_color) as ImageView).setBackgroundColor(
            ContextCompat.getColor(context, colors[position])
        )

        if(colors[position] == selectedColor){
            colorHolder.view.findViewById<ImageView>(ViewIds.img_color_choose).visibility = View.VISIBLE

            Glide.with(context)

                .load(R.drawable.ic_done_white).into(colorHolder.view.findViewById<View>(ViewIds.img_color_choose) as ImageView)
        }else{
            // GONE is set explicitly because a recycled holder may still show the check from an
            // earlier bind.
            colorHolder.view.findViewById<ImageView>(ViewIds.img_color_choose).visibility = View.GONE
        }

        colorHolder.view.findViewById<View>(ViewIds.image_bg_color).setOnClickListener {
            selectedColor = colors[position]
            // The full rebind is what clears the check from the previously selected swatch.
            notifyDataSetChanged()
            AppResources.accentColor = colors[position]
            // The flag tells observers of accentColorChanged that accentColor now holds a new
            // resource ID.
            AppResources.accentColorChanged.value = true
            PreferenceStore.setPreference(context, "textColor", colors[position])

        }
    }

    override fun getItemCount(): Int {
        return colors.size
    }

    class ColorHolder(var view: View) : RecyclerView.ViewHolder(view)
}
