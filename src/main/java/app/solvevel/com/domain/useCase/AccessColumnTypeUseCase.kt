/*
 * Reads and sets the column-type preference. The no-argument call returns its live StateFlow, and
 * the other call writes a new value.
 */
package app.solvevel.com.domain.useCase

import app.solvevel.com.data.local.preferences.PrefManager
import kotlinx.coroutines.flow.StateFlow

class AccessColumnTypeUseCase(private val pref: PrefManager) {
    operator fun invoke(): StateFlow<Boolean> = pref.columnType

    operator fun invoke(value: Boolean) = pref.changeColumnType(value)
}
