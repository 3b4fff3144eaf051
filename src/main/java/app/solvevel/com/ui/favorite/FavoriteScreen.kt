package app.solvevel.com.ui.favorite

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.solvevel.com.ui.exoPlayer.ExoPlayerScreen
import app.solvevel.com.ui.navigation.navViewModelProvider
import app.solvevel.com.ui.navigation.destinations.InnerNavGraph
import app.solvevel.com.ui.sharedUi.ExitDialogInterceptor
import com.ramcosta.composedestinations.annotation.Destination
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Displays the favorite screen of the application.
 *
 * This composable hosts the video player for favorite channels, managing
 * the visibility of the navigation drawer, handling back button interactions,
 * and providing a clickable interceptor to reopen the drawer.
 *
 * The screen hierarchy is as follows:
 * 1. A [Box] aligned to the top end that contains the video player and a click interceptor.
 * 2. An [ExitDialogInterceptor] is included to manage the application's exit flow.
 * 3. A nested [BackHandler] intercepts the back press, closing the drawer if it is open.
 * 4. Inside the [Box], the [ExoPlayerScreen] is displayed.
 * 5. A [Box] overlay is displayed on top of the player to detect clicks and open the drawer
 * only when it is not visible and the current playback is not EPG content.
 */

@InnerNavGraph
@Destination
@Composable
fun FavoriteScreen() {

    // This instance is passed to Koin so the favorite view model uses the same drawer and favorite
    // section controllers as the rest of the navigation.
    val navigationViewModel = navViewModelProvider.current
    val viewModel = koinViewModel<FavoriteViewModel> { parametersOf(navigationViewModel) }

    Box(Modifier, contentAlignment = Alignment.TopEnd) {

        ExitDialogInterceptor()

        // Enabled only while the drawer is visible. Otherwise it is disabled and back presses pass
        // to other handlers.
        BackHandler(
            enabled = navigationViewModel.drawerController.isDrawerVisible.value,
            onBack = {
                navigationViewModel.drawerController.vanishDrawer()
            }
        )

        ExoPlayerScreen(viewModel.controller)

        // The overlay is composed after the player, so it sits on top and takes taps. It is left
        // out while the drawer is open or EPG content plays, so the player gets touches then. A
        // null playable state counts as non-EPG.
        if (!navigationViewModel.drawerController.isDrawerVisible.value && viewModel.controller.playableState.value?.isEpg != true)
            Box(Modifier.fillMaxSize().clickable { navigationViewModel.drawerController.openDrawer() })
    }

}
