/*
 * Shows the video player full-screen as the start screen of the inner navigation graph, and lets
 * taps and back presses open or close the navigation drawer. The shared navigation view model
 * comes from a composition local. It is handed to Koin as a parameter when the home view model is
 * built, so both work on the same drawer controller. The drawer's visibility state switches the
 * back handler and the tap overlay on or off.
 */
package app.solvevel.com.ui.home

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.solvevel.com.ui.exoPlayer.ExoPlayerScreen
import app.solvevel.com.ui.navigation.destinations.InnerNavGraph
import app.solvevel.com.ui.navigation.navViewModelProvider
import app.solvevel.com.ui.sharedUi.ExitDialogInterceptor
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

@InnerNavGraph(start = true)
@Destination
@Composable
fun HomeScreen(navigator: DestinationsNavigator) {
    val navViewModel = navViewModelProvider.current
    val homeViewModel: HomeViewModel = koinViewModel { parametersOf(navViewModel) }

    Box(contentAlignment = Alignment.TopEnd) {
        ExitDialogInterceptor()

        // Back only closes the drawer while it is visible; otherwise this handler is disabled and
        // the press goes to other handlers.
        BackHandler(enabled = navViewModel.drawerController.isDrawerVisible.value, onBack = {navViewModel.drawerController.vanishDrawer()})
        ExoPlayerScreen(controller = homeViewModel.controller)

        // Full-screen tap target that opens the drawer, except while an EPG item is playing
        if (!navViewModel.drawerController.isDrawerVisible.value && homeViewModel.controller.playableState.value?.isEpg!=true) {
            // The overlay comes after the player in the Box, so it sits on top and receives the
            // taps.
            Box(modifier = Modifier
                .fillMaxSize()
                .clickable { navViewModel.drawerController.openDrawer() })
        }

    }

}
