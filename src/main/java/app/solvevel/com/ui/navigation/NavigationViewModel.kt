/*
 * Builds the navigation screen's state by handing its use cases to three section controllers:
 * drawer, live and favorites. It also exposes the lite-mode and column-type flows and an update
 * flag. That flag is seeded from a synchronous update check and then kept in step by collecting
 * the update-state flow. Clearing the view model cancels its scope and then tears down each
 * controller.
 */
package app.solvevel.com.ui.navigation

import android.content.Context
import android.util.Log

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.solvevel.com.data.local.preferences.DeviceInfoHelper
import app.solvevel.com.domain.useCase.AccessAppUpdateStateUseCase
import app.solvevel.com.domain.useCase.AccessColumnTypeUseCase
import app.solvevel.com.domain.useCase.AccessLiteModeState
import app.solvevel.com.domain.useCase.AccessUiLastSavedDataUseCase
import app.solvevel.com.domain.useCase.GetCategoriesUseCase
import app.solvevel.com.domain.useCase.GetChannelsByCategoryUseCase
import app.solvevel.com.domain.useCase.GetEpgByChannelUseCase
import app.solvevel.com.domain.useCase.GetFavoriteChannelsUseCase
import app.solvevel.com.domain.useCase.UpdateAllAppDataUseCase
import app.solvevel.com.domain.useCase.UpdateChannelFavoriteStateUseCase
import app.solvevel.com.ui.navigation.controllers.DrawerController
import app.solvevel.com.ui.navigation.controllers.FavoriteSectionController
import app.solvevel.com.ui.navigation.controllers.LiveSectionController

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.StateFlow

class NavigationViewModel (
    val getCategoriesUseCase: GetCategoriesUseCase,
    val getChannelsByCategoryUseCase: GetChannelsByCategoryUseCase,
    val getEpgByChannelUseCase: GetEpgByChannelUseCase,
    val updateAppUseCase: UpdateAllAppDataUseCase,
    val accessUiLastSavedDataUseCase: AccessUiLastSavedDataUseCase,
    val getFavoriteChannelsUseCase: GetFavoriteChannelsUseCase,
    val updateChannelFavoriteStateUseCase: UpdateChannelFavoriteStateUseCase,
    val accessAppUpdateStateUseCase: AccessAppUpdateStateUseCase,
    val accessLiteModeState : AccessLiteModeState,
    val columnTypeUseCase: AccessColumnTypeUseCase,
    context : Context
) : ViewModel() {

    /**
     * Each use case is invoked once during construction, and the view model keeps the returned
     * flows.
     */
    val liteModeFLow : StateFlow<Boolean> = accessLiteModeState()

    val columnTypeFlow : StateFlow<Boolean> = columnTypeUseCase()
    val drawerController = DrawerController()
    /**
     * The live controller receives the saved-UI-data, categories and channels-by-category use
     * cases.
     */
    val liveSectionTvController = LiveSectionController(accessUiLastSavedDataUseCase , getCategoriesUseCase , getChannelsByCategoryUseCase)
    /**
     * The context is only read here for the device id and is not kept as a field.
     */
    val uId = DeviceInfoHelper(context).getDeviceId()
    val favoriteSectionController = FavoriteSectionController(getFavoriteChannelsUseCase , updateChannelFavoriteStateUseCase , getEpgByChannelUseCase , getCategoriesUseCase)
    /**
     * Seeding from the synchronous check gives the UI a value before the update flow first emits.
     */
    var isUpdated = mutableStateOf(updateAppUseCase.isAppNeedUpdate().isUpToDate())

    /**
     * This block runs after the property initializers above it, so isUpdated already exists when
     * the collector starts writing to it.
     */
    init {
        Log.d("llllll" ,  "init nav view model")
        listenOnUpdates()
    }

    private fun listenOnUpdates() {
        viewModelScope.launch{
            accessAppUpdateStateUseCase.asFlow.collect {isUpToDate->
                withContext(Dispatchers.Main){
                    isUpdated.value = isUpToDate
                }
            }
        }
    }
    fun refreshFavoriteSection(){
        // Previously loaded epgs are emptied before the favorite channels are fetched again.
        favoriteSectionController.epgs.value= listOf()
        favoriteSectionController.getFavoriteChannels()
    }
    override fun onCleared() {
        // Cancelling first stops the update collector before the controllers are torn down.
        viewModelScope.cancel()
        liveSectionTvController.onDestory()
        favoriteSectionController.onDestory()
        drawerController.onDestory()
        super.onCleared()

    }
}
