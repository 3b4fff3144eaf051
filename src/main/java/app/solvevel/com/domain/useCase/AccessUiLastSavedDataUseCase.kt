/*
 * Loads and saves the last browsing position through the preference manager. The setter replaces
 * the whole saved record.
 */
package app.solvevel.com.domain.useCase

import app.solvevel.com.data.local.preferences.PrefManager
import app.solvevel.com.domain.models.UiLastSavedData

class AccessUiLastSavedDataUseCase(private val pref: PrefManager) {
    operator fun invoke(): UiLastSavedData = pref.uiLastSavedData

    operator fun invoke(data: UiLastSavedData) {
        pref.uiLastSavedData = data
    }
}
