/*
 * Function object that fills a Remote Config settings builder with a fixed 20-second fetch timeout
 * and the caller's minimum fetch interval in seconds.
 */
package app.solvevel.com.data.repo

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

private class FetchSettingsConfigurer(private val minFetchInterval: Long) :
    (FirebaseRemoteConfigSettings.Builder) -> Unit {
    override fun invoke(builder: FirebaseRemoteConfigSettings.Builder) {
        builder.setFetchTimeoutInSeconds(20)
        builder.setMinimumFetchIntervalInSeconds(minFetchInterval)
    }

}
