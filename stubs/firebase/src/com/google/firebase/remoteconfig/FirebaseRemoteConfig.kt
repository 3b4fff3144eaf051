// Stand-in for Firebase Remote Config (com.google.firebase, not served here): only the members
// this app calls. Nothing is fetched: values come from [FirebaseRemoteConfig.values], which a run
// or test fills, else from the system property "remoteconfig.<key>"; unknown keys give "".
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.ConcurrentHashMap

class FirebaseRemoteConfig internal constructor() {

    /** Completes at once with true: the local values are always active. */
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(true)

    /**
     * Reads only [values] and system properties, never fetched or in-app default values as the
     * real class does.
     */
    fun getString(key: String): String = values[key] ?: System.getProperty("remoteconfig.$key") ?: ""

    companion object {
        /** The config values by key, empty until a run or test sets some. */
        val values: MutableMap<String, String> = ConcurrentHashMap()

        internal val instance = FirebaseRemoteConfig()
    }
}
