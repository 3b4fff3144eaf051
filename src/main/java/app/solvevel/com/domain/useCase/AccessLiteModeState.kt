/*
 * The no-argument call reads lite mode as a live StateFlow. The other call changes it through the
 * preference manager.
 */
package app.solvevel.com.domain.useCase

import app.solvevel.com.data.local.preferences.PrefManager
import kotlinx.coroutines.flow.StateFlow

/**
 * Lite mode hides the channel logos.
 */
class AccessLiteModeState(private val pref: PrefManager) {
    operator fun invoke(): StateFlow<Boolean> = pref.liteMode

    operator fun invoke(value: Boolean) = pref.changeLiteMode(value)
}
