/*
 * Runs the login request for an entered code and publishes its outcome: taskResult as a StateFlow
 * that starts at null, and isLoading as Compose state that is true from the start of the request
 * until its result is assigned.
 */
package app.solvevel.com.ui.login

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.solvevel.com.common.utils.TaskResult
import app.solvevel.com.data.remote.remoteDtos.login.LoginResponse
import app.solvevel.com.domain.useCase.LoginUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class LoginViewModel(private val loginUseCase: LoginUseCase) : ViewModel() {

    private val _taskResult = MutableStateFlow<TaskResult<LoginResponse>?>(null)
    val taskResult: StateFlow<TaskResult<LoginResponse>?> = _taskResult

    val updatedActiveCode: MutableState<String> = mutableStateOf("")

    private val _isLoading = mutableStateOf(false)
    val isLoading: State<Boolean> = _isLoading

    /**
     * Emits Loading, then Success when the backend accepts the code, else Failure with the
     * backend's or the network error's message; onEnd runs after the request has ended.
     */
    fun login(code: String, onEnd: () -> Unit = {}) {
        viewModelScope.launch {
            _isLoading.value = true
            _taskResult.value = TaskResult.Loading
            _taskResult.value = try {
                val response = loginUseCase(code)
                // success is nullable, so a missing flag counts as a failure just like false.
                if (response.success == true) TaskResult.Success(response) else TaskResult.Failure(response.message)
            } catch (e: Exception) {
                TaskResult.Failure(e.message ?: e.toString())
            }
            // This is reached on both outcomes because the try expression yields a result either
            // way, so onEnd always sees isLoading as false.
            _isLoading.value = false
            onEnd()
        }
    }
}
