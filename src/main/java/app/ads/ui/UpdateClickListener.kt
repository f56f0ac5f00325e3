/*
 * Handles a click on the update button. It stores UPDATE as false, opens the app's store listing
 * and then swaps the update button for the version info layout.
 */
package app.ads.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import app.prefs.PreferenceStore

import com.lanradex.promusicplayer.ui.activitys.MainActivity

/**
 * Opens the store page of the app and hides the update button
 */
class UpdateClickListener(val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        PreferenceStore.setPreference(activity,"UPDATE",false)
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=best.audio.music.player")
            // Tying the intent to the store app's package makes startActivity throw when that app
            // is missing, which sends control to the fallback below.
            intent.setPackage("com.android.vending")
            activity.startActivity(intent)
        } catch (e: Exception) {
            // The fallback builds a market uri from the running package name and opens it in a
            // separate task that keeps no history.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            activity.startActivity(intent)
        }
        // The buttons switch after either intent starts. If the fallback's startActivity also
        // throws, these lines are not reached.
        activity.findViewById<Button>(app.resources.ViewIds.update_now).visibility = View.GONE
        activity.findViewById<LinearLayout>(app.resources.ViewIds.app_version).visibility = View.VISIBLE
    }
}
