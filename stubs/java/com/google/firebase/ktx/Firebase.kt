// Stand-in for Firebase KTX (com.google.firebase.ktx.Firebase): the receiver object of the
// Firebase Kotlin extensions (here: Firebase.analytics).
package com.google.firebase.ktx

object Firebase
