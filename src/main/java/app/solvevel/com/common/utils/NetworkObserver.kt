/*
 * Turns the system's default-network callbacks into a cold flow of connectivity states. Each
 * collector registers its own callback and gets an immediate first state.
 */
package app.solvevel.com.common.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * The first value comes from the currently active network; later ones from the default network
 * callback, which is unregistered when the collector stops.
 */
class NetworkObserver(context: Context) : ConnectivityObserver {

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * When a default network exists, registering reports it at once as Available, and
     * distinctUntilChanged drops it as a repeat of the first value.
     */
    override fun observer(): Flow<ConnectivityObserver.Status> = callbackFlow {
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                trySend(ConnectivityObserver.Status.Available)
            }

            override fun onLosing(network: Network, maxMsToLive: Int) {
                trySend(ConnectivityObserver.Status.Losing)
            }

            override fun onLost(network: Network) {
                trySend(ConnectivityObserver.Status.Unavailable)
            }

            override fun onUnavailable() {
                trySend(ConnectivityObserver.Status.Unavailable)
            }
        }
        // Sent before registering, so a collector gets a state even if no callback ever fires.
        trySend(
            if (connectivityManager.activeNetwork != null) ConnectivityObserver.Status.Available
            else ConnectivityObserver.Status.Unavailable
        )
        connectivityManager.registerDefaultNetworkCallback(callback)
        // Runs when the collector is cancelled or finishes, so each collection releases its
        // callback.
        awaitClose { connectivityManager.unregisterNetworkCallback(callback) }
    }.distinctUntilChanged()
}
