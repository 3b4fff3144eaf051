/*
 * Loads the settings once when the view model is created, copies their fields into the legacy
 * preference helper, and then exposes the settings and categories as Compose state. The lite mode
 * and column type toggles read the current value of a StateFlow and pass the negated value back to
 * the same use case. validatePassword publishes one result per call. Only when every check passes
 * does it store the trimmed password in the helper and persist it together with the helper's
 * language. The helper is shared state: password checks read it, and onCleared writes its values
 * back.
 */
package app.solvevel.com.ui.settings

import android.content.Context
import android.util.Log

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.solvevel.com.R
import app.solvevel.com.data.local.preferences.LegacyPrefHelper
import app.solvevel.com.domain.models.Category
import app.solvevel.com.domain.models.SettingModel
import app.solvevel.com.domain.useCase.AccessColumnTypeUseCase
import app.solvevel.com.domain.useCase.AccessLiteModeState
import app.solvevel.com.domain.useCase.GetCategoriesUseCase
import app.solvevel.com.domain.useCase.GetSettingsUseCase
import app.solvevel.com.domain.useCase.SetSettingsUseCase
import app.solvevel.com.domain.useCase.StoreEncryptionDataUseCase
import app.solvevel.com.domain.useCase.UpdateCategoryUseCase
import app.solvevel.com.ui.navigation.NavigationViewModel

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val context: Context,
    val navigationViewModel: NavigationViewModel,
    private val helper: LegacyPrefHelper,
    private val getSettingsUseCase: GetSettingsUseCase,
    private val setSettingsUseCase: SetSettingsUseCase,
    private val getCategoriesUseCase: GetCategoriesUseCase,
    private val updateCategoryUseCase: UpdateCategoryUseCase,
    private val accessLiteModeState: AccessLiteModeState,
    private val columnTypeUseCase: AccessColumnTypeUseCase,
    private val storeEncryptionDataUseCase: StoreEncryptionDataUseCase,
) : ViewModel() {

    /**
     * Calling the use case with no argument gives the flow. changeImageActiveState calls it with a
     * Boolean to pass the new value.
     */
    private val isLiteModeActive: StateFlow<Boolean> = accessLiteModeState()


    private val columnTypeFlow: StateFlow<Boolean> = columnTypeUseCase()

    /**
     * Stays null until validatePassword first runs, and each later call replaces it.
     */
    private val _passwordValidationResult = mutableStateOf<ValidationResult?>(null)
    val passwordValidationResult: State<ValidationResult?> = _passwordValidationResult

    /**
     * Stays null until the init coroutine has fetched the settings.
     */
    private val _settingsInfo: MutableState<SettingModel?> = mutableStateOf(null)
    val settingsInfo: State<SettingModel?> = _settingsInfo

    /**
     * Filled once in init after the settings load. updateCategories does not refresh this list.
     */
    val categories: MutableState<List<Category>> = mutableStateOf(emptyList())


    init {
        Log.d("llll", "init settings view model")
        // The helper fields are written before _settingsInfo is set, so anything that reacts to
        // settingsInfo finds the helper already populated.
        viewModelScope.launch {
            val settings = getSettingsUseCase()
            Log.d("ooooooo",settings.toString())

            helper.language = settings.language
            helper.instanceUrl = settings.firebaseLink

            helper.rcCodeImg = settings.remoteControlId
            helper.rcAndroidQr = settings.remoteControlAndroidQrCode
            helper.rcIosQr = settings.remoteControlIosQrCode

            helper.qrCodeImg = settings.androidQrCode
            helper.extraQRCodeImageOne = settings.firstSubCode
            helper.qrCodeImg2 = settings.iosQrCode
            helper.extraQRCodeImageTwo = settings.secondSubCode

            Log.d("YourViewModel", "Language: ${settings.language}")
            Log.d("YourViewModel", "Instance URL: ${settings.firebaseLink}")
            Log.d("YourViewModel", "RC Code Img: ${settings.remoteControlId}")
            Log.d("YourViewModel", "RC Android QR: ${settings.remoteControlAndroidQrCode}")
            Log.d("YourViewModel", "RC iOS QR: ${settings.remoteControlIosQrCode}")
            Log.d("YourViewModel", "QR Code Img: ${settings.androidQrCode}")
            Log.d("YourViewModel", "QR Code Img2: ${settings.iosQrCode}")
            Log.d("YourViewModel", "Extra QR Code Image One: ${settings.firstSubCode}")
            Log.d("YourViewModel", "Extra QR Code Image Two: ${settings.secondSubCode}")

            _settingsInfo.value = settings

            categories.value = getCategoriesUseCase(true)
        }
    }

    fun storeEncryptionData() {
        viewModelScope.launch {
            storeEncryptionDataUseCase()
        }
    }

    /**
     * Sends the opposite of the current flow value, so true becomes false.
     */
    fun changeImageActiveState() {
        accessLiteModeState(!isLiteModeActive.value)
    }

    fun changeColumnType() {
        columnTypeUseCase(!columnTypeFlow.value)
    }

    /**
     * Returns the same flow instance that was captured at construction.
     */
    fun getColumnTypeFlow() = columnTypeFlow

    fun isLiteModeActive() = isLiteModeActive


    /**
     * Launches and does not wait. The result is not reflected in categories.
     */
    fun updateCategories(id: Int, isLocked: Boolean) {

        viewModelScope.launch {
            updateCategoryUseCase(id, isLocked)
        }
    }

    /**
     * The checks run in order and the first failing one sets the result. For example, with the old
     * password correct, new "ab" and confirm "ab", the length check fails before the confirmation
     * checks run.
     */
    fun validatePassword(oldPassword: String?, newPassword: String?, confirmPassword: String?) {
        val result = when {
            oldPassword.isNullOrBlank() -> ValidationResult(
                false,
                context.getString(R.string.old_password_is_required)
            )

            // Compared untrimmed, so "1234 " does not match a stored "1234".
            oldPassword != helper.categoryPassword -> ValidationResult(
                false,
                context.getString(R.string.old_password_is_incorrect)
            )

            // Runs before the blank check, so a new password equal to the stored one reports this
            // message rather than "required". Compared trimmed, as it would be stored.
            newPassword?.trim() == helper.categoryPassword -> ValidationResult(
                false,
                context.getString(R.string.new_password_must_be_different_from_the_old_password)
            )

            newPassword.isNullOrBlank() -> ValidationResult(
                false,
                context.getString(R.string.new_password_is_required)
            )

            // Length of the trimmed value, the one stored. For example, " 12 " fails, as only
            // "12" would be stored.
            newPassword.trim().length < 4 -> ValidationResult(
                false,
                context.getString(R.string.password_must_be_at_least_4_characters_long)
            )

            confirmPassword.isNullOrBlank() -> ValidationResult(
                false,
                context.getString(R.string.please_confirm_your_password)
            )

            // Compared untrimmed. New "abcd " with confirm "abcd" gives the mismatch message even
            // though both trim to "abcd".
            newPassword != confirmPassword -> ValidationResult(
                false,
                context.getString(R.string.passwords_do_not_match)
            )

            else -> {
                // The earlier isNullOrBlank check lets newPassword be used here as a non-null
                // String.
                changePassword(newPassword)
                ValidationResult(true, context.getString(R.string.password_changed_successfully))
            }
        }
        // Set after changePassword on success, so the result shows up once the helper already
        // holds the new password.
        _passwordValidationResult.value = result
    }

    private fun changePassword(newPassword: String) {
        // The helper is updated synchronously, before the launch, so a following validatePassword
        // call checks against the new password straight away.
        helper.categoryPassword = newPassword.trim()

        viewModelScope.launch {
            // Persists the password with the helper's language, which init copied from the loaded
            // settings.
            setSettingsUseCase(newPassword.trim(), helper.language)
        }
    }

    /**
     * Writes the helper's current password and language back through setSettingsUseCase when the
     * view model is cleared. viewModelScope is already cancelled here, so the write runs directly.
     */
    override fun onCleared() {
        Log.d("llll", "clear setting view model")
        setSettingsUseCase(helper.categoryPassword, helper.language)
        super.onCleared()
    }
}
