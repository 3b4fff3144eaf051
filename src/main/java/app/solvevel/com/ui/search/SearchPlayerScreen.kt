/*
 * Hosts ExoPlayerScreen for a search result, building a SearchPlayerViewModel bound to the shared
 * navigation ViewModel and handling Back itself.
 */
package app.solvevel.com.ui.search

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import app.solvevel.com.ui.exoPlayer.ExoPlayerScreen
import app.solvevel.com.ui.navigation.navViewModelProvider
import app.solvevel.com.ui.navigation.destinations.InnerNavGraph
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Full-screen player for the channel picked on the search screen; Back returns there with the
 * drawer shown again.
 */
@InnerNavGraph
@Destination
@Composable
fun SearchPlayerScreen(navigator: DestinationsNavigator) {
    val navViewModel = navViewModelProvider.current
    // parametersOf passes the shared navigation ViewModel to Koin, so the player's Left key opens
    // this same drawer.
    val viewModel: SearchPlayerViewModel = koinViewModel { parametersOf(navViewModel) }

    // This replaces the default Back behaviour, so the drawer call always comes before the pop.
    BackHandler {
        navViewModel.drawerController.closeDrawer()
        navigator.popBackStack()
    }
    ExoPlayerScreen(controller = viewModel.controller)
}
