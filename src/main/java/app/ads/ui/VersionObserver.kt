/*
 * Observer that receives the latest published version code as a string and compares it with the
 * installed version code from PackageInfo. When the latest is higher, it shows the update button,
 * hides the version layout and stores UPDATE as true. When the latest is 0, it does the reverse
 * and stores false. The work runs in the activity's lifecycle scope on the main dispatcher, so it
 * is cancelled along with the activity.
 */
package app.ads.ui

import android.content.pm.PackageInfo
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.lifecycle.lifecycleScope

import app.prefs.PreferenceStore

import com.lanradex.promusicplayer.ui.activitys.MainActivity

import androidx.lifecycle.Observer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Compares the latest version code with the installed one and shows the update button
 */
class VersionObserver<T : Any?>(val activity: MainActivity, val packageInfo: PackageInfo) : Observer<T> {
    override fun onChanged(t: T) {
        // The value is cast to String? whatever T is, so any non-null value that is not a String
        // fails here.
        val latestVersion = t as String?
        activity.lifecycleScope.launch(Dispatchers.Main) {
            val versionCode: Int
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // longVersionCode is cut down to Int, which keeps only its lower 32 bits and drops
                // the major version part.
                versionCode = packageInfo.longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION")
                versionCode = packageInfo.versionCode
            }
            try {
                // A null or non-numeric string throws NumberFormatException, and then nothing
                // changes.
                val version = Integer.parseInt(latestVersion)
                // For example, a latest code of 42 with an installed code of 40 shows the button,
                // while an equal or lower code changes nothing unless it is 0.
                if (version > versionCode) {
                    activity.findViewById<Button>(app.resources.ViewIds.update_now).visibility = View.VISIBLE
                    activity.findViewById<LinearLayout>(app.resources.ViewIds.app_version).visibility = View.GONE
                    PreferenceStore.setPreference(activity, "UPDATE",true)
                }
                // 0 resets the views and the flag no matter what version is installed.
                if (version == 0) {
                    activity.findViewById<LinearLayout>(app.resources.ViewIds.app_version).visibility = View.VISIBLE
                    activity.findViewById<Button>(app.resources.ViewIds.update_now).visibility = View.GONE
                    PreferenceStore.setPreference(activity,"UPDATE",false)
                }
            } catch (ex: NumberFormatException) {
                return@launch
            }
        }
    }
}
