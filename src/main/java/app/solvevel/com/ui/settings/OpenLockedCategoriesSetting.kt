/*
 * Click handler that opens the settings dialog with locked categories chosen in the shared
 * selection state.
 */
package app.solvevel.com.ui.settings

import androidx.compose.runtime.MutableState

class OpenLockedCategoriesSetting(private val isDialogOpened: MutableState<Boolean>,private val selectedSetting: MutableState<SettingsSealed>): () -> Unit {

    override fun invoke() {
       isDialogOpened.value = true
       selectedSetting.value = SettingsSealed.LockedCategories
    }

}
