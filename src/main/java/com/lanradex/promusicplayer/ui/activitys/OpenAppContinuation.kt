/*
 * Continues opening the app by having the main view model reload songs.
 */
package com.lanradex.promusicplayer.ui.activitys

internal suspend fun MainActivity.openAppContinuation() {
    mainViewModel.loadSongs()
}
