/*
 * Copies the latest version code from each push into shared app state.
 */
package com.lanradex.promusicplayer.service

import app.prefs.PreferenceStore
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Receives the pushes of the "update" topic that MainActivity subscribes to. Their "version" value,
 * the latest version code, goes to PreferenceStore.latestVersion, where VersionObserver compares it
 * with the installed one.
 */
class UpdateMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Uses postValue because this callback runs off the main thread; a push without "version"
        // leaves the stored value as it was.
        remoteMessage.data["version"]?.let { PreferenceStore.latestVersion.postValue(it) }
    }
}
