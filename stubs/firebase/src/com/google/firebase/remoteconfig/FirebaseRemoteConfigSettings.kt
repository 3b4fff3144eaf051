// Stand-in for Firebase Remote Config (com.google.firebase, not served here): only the members
// this app calls. The stand-in fetches nothing, so these settings are only held.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigSettings private constructor() {
    class Builder {
        private var fetchTimeout = 60L
        private var minimumFetchInterval = 12 * 60 * 60L

        /**
         * Negative seconds are stored here, whereas the real builder throws
         * IllegalArgumentException for them; the same holds for the minimum fetch interval.
         */
        fun setFetchTimeoutInSeconds(seconds: Long): Builder = apply { fetchTimeout = seconds }

        fun setMinimumFetchIntervalInSeconds(seconds: Long): Builder = apply { minimumFetchInterval = seconds }
    }
}
