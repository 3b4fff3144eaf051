package app.solvevel.com.ui.favorite

import android.app.Application
import android.util.Log
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import app.solvevel.com.data.remote.retrofit.DohClient
import app.solvevel.com.domain.useCase.AccessErrorsUseCase
import app.solvevel.com.domain.useCase.AccessMediaPlayerUseCase
import app.solvevel.com.ui.exoPlayer.ExoPLayerController
import app.solvevel.com.ui.navigation.NavigationViewModel
import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * ViewModel responsible for managing the state and logic of the favorite screen.
 *
 * This ViewModel handles the preparation of the video player, manages the playlist
 * of favorite channels, and provides control over the drawer navigation.
 *
 * 1. This ViewModel initializes and manages the video player for favorite channels.
 * 2. It checks if the list of favorite channels is empty and clears related EPG data.
 * 3. The [favoriteSectionController] is used to manage the channel playlist, handling
 * logic for playing the last channel, and navigating to the next or previous channels.
 * 4. The player's media sources are created through the OkHttp data source factory of [dohClient].
 * 5. [onCleared] destroys the player controller when the ViewModel is no longer needed.
 * 6. The ViewModel holds instances of [ExoPLayerController] and the drawer controller to expose
 * the necessary player and UI logic to the Compose UI.
 */

@KoinViewModel
class FavoriteViewModel(
    context: Application,
    navigationViewModel: NavigationViewModel,
    accessMediaPlayerUseCase: AccessMediaPlayerUseCase,
    accessErrorsUseCase: AccessErrorsUseCase
) : ViewModel(), KoinComponent {

    /**
     * Lazy injection: the client is resolved on first access, which happens when the player is
     * built in the second init block.
     */
    val dohClient: DohClient by inject()

    private val favoriteSectionController = navigationViewModel.favoriteSectionController

    /**
     * Init blocks and property initializers run in declaration order, so this reset happens before
     * the controller is created.
     */
    init {
        // With no favorites left, EPG data and the selected EPG channel are cleared so nothing
        // stale from an earlier list is shown.
        if (favoriteSectionController.channels.value.isEmpty()) {
            favoriteSectionController.channelsEpgs.value = emptyMap()
            favoriteSectionController.epgSelectedChannel.value = null
        }
        navigationViewModel.favoriteSectionController.checkIfEmpty()
    }

    private val defaultHttpDataSourceFactory = DefaultHttpDataSource.Factory()
        .setUserAgent("X-Plus 364")
        .setAllowCrossProtocolRedirects(true)

    val drawerController = navigationViewModel.drawerController

    val controller: ExoPLayerController

    /**
     * Media sources load through the OkHttp data source factory of dohClient.
     */
    init {
        val player = ExoPlayer.Builder(context)
            .setMediaSourceFactory(
                ProgressiveMediaSource.Factory(
                    dohClient.okHttpDataSourceFactory
                )
            )
            .build()

        // Drawer visibility is the navigation view model's state object, so the controller and the
        // screen read the same value.
        controller = ExoPLayerController(
            player,
            accessMediaPlayerUseCase,
            accessErrorsUseCase,
            favoriteSectionController.playableFlow,
            mutableStateOf(false),
            navigationViewModel.drawerController.isDrawerVisible,
            onRequestBack = favoriteSectionController::playLastChannel,
            onUp = {
                favoriteSectionController.playPrevChannel()
            },
            onDown = {
                favoriteSectionController.playNextChannel()
            },
            onLeft = {
                drawerController.openDrawer()
            }
        )
    }

    /**
     * The controller is assigned in init, so it is always initialized when this runs.
     */
    override fun onCleared() {
        Log.d("llll", "clear fav view model")
        super.onCleared()
        controller.destroy()
    }
}
