/*
 * A one-way copy from PrefManager to LegacyPrefHelper, to run after the stored code changes so the
 * helper's copy matches.
 */
package app.solvevel.com.domain.useCase

import app.solvevel.com.data.local.preferences.LegacyPrefHelper
import app.solvevel.com.data.local.preferences.PrefManager

/**
 * Keeps the settings helper's copy of the active code, the decryption key, in step with the
 * stored one.
 */
class StoreEncryptionDataUseCase(
    private val pref: PrefManager,
    private val helper: LegacyPrefHelper,
) {
    operator fun invoke() {
        // A null stored code overwrites the helper's copy with null.
        helper.activeCode = pref.activeCode
    }
}
