/*
 * A stream of network status changes, with four possible states.
 */
package app.solvevel.com.common.utils

import kotlinx.coroutines.flow.Flow

interface ConnectivityObserver {

    fun observer(): Flow<Status>

    enum class Status {
        Available, Unavailable, Losing, Lost
    }
}
