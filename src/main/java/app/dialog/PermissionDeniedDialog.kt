/*
 * Holds the activity so the button can start the permission request against it, and the result
 * then goes to that activity.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.core.app.ActivityCompat

import app.resources.ViewIds

import best.audio.music.player.R

/**
 * Shown when storage access was refused. The grant button closes it and asks again with request
 * code 1, which MainActivity.onRequestPermissionsResult handles.
 */
class PermissionDeniedDialog(val activity: Activity) : Dialog(activity) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_permission_denied)
        findViewById<View>(ViewIds.grant).setOnClickListener {
            // Dismissed first, so this dialog is gone before the system permission prompt appears.
            dismiss()
            // From API 29 on, only read access is asked for; earlier versions ask for read and
            // write together.
            if (Build.VERSION.SDK_INT >= 29) {
                ActivityCompat.requestPermissions(activity, arrayOf("android.permission.READ_EXTERNAL_STORAGE"), 1)
            } else {
                ActivityCompat.requestPermissions(activity, arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"), 1)
            }
        }
    }
}
