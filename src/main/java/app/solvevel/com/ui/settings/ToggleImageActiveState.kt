/*
 * Wraps the view model's image-active toggle as a no-argument callback.
 */
package app.solvevel.com.ui.settings

class ToggleImageActiveState(private val settingsViewModel: SettingsViewModel): () -> Unit{

    override fun invoke() {
       settingsViewModel.changeImageActiveState()
    }

}
