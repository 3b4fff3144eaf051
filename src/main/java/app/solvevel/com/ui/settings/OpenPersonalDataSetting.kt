/*
 * Click handler that opens the settings dialog and makes personal data the selected setting.
 */
package app.solvevel.com.ui.settings

import androidx.compose.runtime.MutableState

class OpenPersonalDataSetting(private val isDialogOpened: MutableState<Boolean>,private val selectedSetting: MutableState<SettingsSealed>): () -> Unit {

    override fun invoke() {
       isDialogOpened.value = true
        selectedSetting.value = SettingsSealed.PersonalData
    }

}
