// Stand-in for Firebase (com.google.firebase, not served here): only the members this app calls.
package com.google.firebase.ktx

/** Receiver of the Firebase KTX extension properties, such as `Firebase.remoteConfig`. */
object Firebase
