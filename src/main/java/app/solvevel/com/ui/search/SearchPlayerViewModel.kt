/*
 * Builds the player for the search flow. SearchPlayableHolder carries the chosen result from the
 * search screen. SearchPlayerViewModel wraps an ExoPlayer in ExoPLayerController, which reads that
 * holder's flow. The controller shares the navigation drawer's visibility state and opens the
 * drawer on Left, and onCleared destroys it.
 */
package app.solvevel.com.ui.search

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import app.solvevel.com.data.remote.retrofit.DohClient
import app.solvevel.com.domain.useCase.AccessErrorsUseCase
import app.solvevel.com.domain.useCase.AccessMediaPlayerUseCase
import app.solvevel.com.ui.exoPlayer.ExoPLayerController
import app.solvevel.com.ui.navigation.NavigationViewModel
import app.solvevel.com.ui.uiDto.Playable
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The channel picked on the search screen, handed to the search player screen (a Koin single).
 */
class SearchPlayableHolder {
    /**
     * This is null until a result is picked. Nothing here resets it, so it keeps the last pick.
     */
    val playableFlow = MutableStateFlow<Playable?>(null)
}

/**
 * Plays the picked search result, built like HomeViewModel's player; there is no channel list to
 * step through. Center or Left opens the drawer, whose Search item returns to the search screen.
 */
class SearchPlayerViewModel(
    context: Application,
    holder: SearchPlayableHolder,
    accessMediaPlayerUseCase: AccessMediaPlayerUseCase,
    accessErrorsUseCase: AccessErrorsUseCase,
    navigationViewModel: NavigationViewModel
) : ViewModel(), KoinComponent {

    /**
     * Koin resolves this lazily, on its first use inside the controller initializer below.
     */
    private val dohClient: DohClient by inject()

    /**
     * Media is read through the OkHttp data source factory from dohClient, so stream requests go
     * through that client. hasController starts false.
     */
    val controller = ExoPLayerController(
        player = ExoPlayer.Builder(context)
            .setMediaSourceFactory(ProgressiveMediaSource.Factory(dohClient.okHttpDataSourceFactory))
            .build(),
        accessMediaPlayerUseCase = accessMediaPlayerUseCase,
        accessErrorsUseCase = accessErrorsUseCase,
        playableFlow = holder.playableFlow,
        hasController = mutableStateOf(false),
        drawerOpenState = navigationViewModel.drawerController.isDrawerVisible,
        onLeft = { navigationViewModel.drawerController.openDrawer() }
    )

    override fun onCleared() {
        super.onCleared()
        // Destroying the controller when the ViewModel is cleared releases the player built above.
        controller.destroy()
    }
}
