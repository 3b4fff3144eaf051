/*
 * Owns the player controller for the home screen and links it to the live-TV section controller
 * and the drawer controller taken from the navigation view model. Kotlin runs initializers in the
 * order they are declared. So the first init scrolls the live list, then the controller is built,
 * and then the second init loads categories and channels. The ExoPlayer gets its media through the
 * DoH client's OkHttp data source factory. Remote keys map up and down to channel switching, back
 * to the last channel, and left to opening the drawer. onCleared destroys the controller together
 * with the view model.
 */
package app.solvevel.com.ui.home

import android.app.Application
import android.util.Log
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import app.solvevel.com.data.remote.retrofit.DohClient
import app.solvevel.com.domain.useCase.AccessErrorsUseCase
import app.solvevel.com.domain.useCase.AccessMediaPlayerUseCase
import app.solvevel.com.ui.exoPlayer.ExoPLayerController
import app.solvevel.com.ui.navigation.NavigationViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class HomeViewModel(
    context: Application,
    navigationViewModel: NavigationViewModel,
    accessMediaPlayerUseCase: AccessMediaPlayerUseCase,
    accessErrorsUseCase: AccessErrorsUseCase
) : ViewModel(), KoinComponent {
    /**
     * Resolved lazily through Koin on first access, which happens while the controller is being
     * built.
     */
    private val dohClient: DohClient by inject()
    private val liveSectionController = navigationViewModel.liveSectionTvController
    private val drawerController = navigationViewModel.drawerController

    /**
     * The PREFER mode picks extension decoders over platform decoders when both can handle a
     * format.
     */
    private val extensionRendererMode = DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
    private val defaultHttpDataSourceFactory = DefaultHttpDataSource.Factory().setUserAgent("X-Plus 364").setAllowCrossProtocolRedirects(true)

    init {
        navigationViewModel.liveSectionTvController.scrollToIndex()
    }
    val controller = ExoPLayerController(
        player = ExoPlayer.Builder(
            context,
            DefaultRenderersFactory(context)
                .setExtensionRendererMode(extensionRendererMode)
                .setMediaCodecSelector(MediaCodecSelector.DEFAULT)
        ).setMediaSourceFactory(
            ProgressiveMediaSource.Factory(dohClient.okHttpDataSourceFactory)
        )
            .build(),
        accessMediaPlayerUseCase = accessMediaPlayerUseCase,
        accessErrorsUseCase = accessErrorsUseCase,
        playableFlow = liveSectionController.playableFlow,
        mutableStateOf(false),
        navigationViewModel.drawerController.isDrawerVisible,
        onUp = {liveSectionController.playPrevChannel()},
        onDown = {liveSectionController.playNextChannel()},
        onRequestBack = liveSectionController::playLastChannel,
        onLeft = {drawerController.openDrawer()},
        )

    /**
     * This is declared after the controller, so it runs only once the player and its flow wiring
     * exist.
     */
    init {
        refreshLiveSection()
    }

    fun refreshLiveSection() {

        liveSectionController.getCategories()
                liveSectionController.refreshChannels()

    }

    /**
     * Destroying the controller here ties the player's lifetime to this view model's scope.
     */
    override fun onCleared() {
        super.onCleared()
        controller.destroy()
        Log.d("llllll", "clear home viewModel")
    }
}
