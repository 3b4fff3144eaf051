/*
 * Exposes two Compose states: whether an active code is stored and whether the app data is up to
 * date. The update state starts from the use case's current answer and then follows its flow.
 */
package app.solvevel.com

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.solvevel.com.data.local.preferences.PrefManager
import app.solvevel.com.domain.useCase.AccessAppUpdateStateUseCase
import app.solvevel.com.domain.useCase.UpdateAllAppDataUseCase
import kotlinx.coroutines.launch

class MainViewModel(
    prefManager: PrefManager,
    updateAllAppDataUseCase: UpdateAllAppDataUseCase,
    accessAppUpdateStateUseCase: AccessAppUpdateStateUseCase
) : ViewModel() {

    /**
     * Read once: the outer graph's start screen is chosen from it, and a change while the graph
     * is shown would reset its back stack. Logging in navigates on its own.
     */
    val userLoginState: State<Boolean> = mutableStateOf(prefManager.activeCode != null)

    private val updated = mutableStateOf(updateAllAppDataUseCase.isAppNeedUpdate().isUpToDate())

    init {
        // viewModelScope ends this collection when the view model is cleared.
        viewModelScope.launch {
            accessAppUpdateStateUseCase.asFlow.collect { updated.value = it }
        }
    }

    fun isUpdated(): State<Boolean> = updated
}
