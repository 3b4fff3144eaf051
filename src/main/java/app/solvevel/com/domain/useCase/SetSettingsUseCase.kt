/*
 * Saves the category password and the language into the settings helper. A null for either is
 * written as null.
 */
package app.solvevel.com.domain.useCase

import app.solvevel.com.data.local.preferences.LegacyPrefHelper

class SetSettingsUseCase(private val helper: LegacyPrefHelper) {
    operator fun invoke(password: String?, language: String?) {
        helper.categoryPassword = password
        helper.language = language
    }
}
