/*
 * Switches the settings screen to the auto-sync option and logs the helper's current autoSync
 * value.
 */
package app.solvevel.com.ui.settings

import android.util.Log
import androidx.compose.runtime.MutableState
import app.solvevel.com.data.local.preferences.LegacyPrefHelper

class OpenAutoSyncSetting(
    private val helper: LegacyPrefHelper,
    private val selectedSetting: MutableState<SettingsSealed>
): () -> Unit {

    override fun invoke() {
        // No dialog flag is set here, unlike the other Open setting handlers.
        selectedSetting.value = SettingsSealed.AutoSync
        Log.e("sync","SettingsScreenPref: ${helper.autoSync} ")
    }

}
