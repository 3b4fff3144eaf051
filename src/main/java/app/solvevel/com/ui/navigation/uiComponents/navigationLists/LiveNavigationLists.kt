package app.solvevel.com.ui.navigation.uiComponents.navigationLists

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

import app.solvevel.com.ui.navigation.NavigationViewModel
import app.solvevel.com.ui.navigation.controllers.DrawerController
import app.solvevel.com.ui.navigation.uiComponents.catgories.CategoriesList
import app.solvevel.com.ui.navigation.uiComponents.channels.ChannelsListLive
import app.solvevel.com.ui.navigation.uiComponents.channels.ChannelsTvListLive
import app.solvevel.com.ui.navigation.uiComponents.epg.EgpList

import coil.Coil

/***------------------------------------
 ---------------------------------------

Composable function to display a navigation drawer for live content.

This function manages the display of a navigation drawer containing categories, channels, and EPG (Electronic Program Guide) lists for live content.
It handles visibility based on the drawer's visibility and navigation state.

**Parameters:**
@param viewModel: The `NavigationViewModel` whose `DrawerController` manages the drawer's visibility and navigation state.

**Functionality:**
* Handles back button presses to close the drawer when appropriate.
* Displays a Row layout containing:
    * Categories list (`CategoriesList`)
    * Channels list (`ChannelsListLive`)
    * EPG list (`EgpList`)
* Sets up a disposable effect to clear Coil's image memory cache when the composable is disposed.

*------------------------------------------*/
@Composable
fun LiveNavigationLists(
    viewModel: NavigationViewModel,
) {
    val drawerController = viewModel.drawerController
    val parentDrawerVisibility by drawerController.isDrawerVisible
    val currentRoute by drawerController.currentNavigationRoute

    // While enabled, back hides the drawer instead of reaching the activity. Enabled only when the
    // drawer is visible and the route is Live.
    BackHandler(enabled = parentDrawerVisibility && currentRoute == DrawerController.NavigationRoute.Live) {
        drawerController.vanishDrawer()
    }

    if (parentDrawerVisibility && drawerController.isNavigationItemSelected(DrawerController.NavigationRoute.Live)){
        Row(
            modifier = Modifier
                .background(
                    color =Color.Gray.copy(.3f),
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {

            // Laid out left to right: categories, then channels, then EPG.
            CategoriesList(viewModel = viewModel)
            // The column type switch in Settings picks the TV list or the phone list.
            if (viewModel.columnTypeFlow.collectAsState().value) ChannelsTvListLive(viewModel) else ChannelsListLive(viewModel = viewModel)
            EgpList(navController = viewModel)
        }
    }
    val context = LocalContext.current

    // Keyed on Unit, so onDispose runs only when LiveNavigationLists leaves composition, not when
    // the drawer hides. It clears the app-wide Coil memory cache, and memoryCache may be null.
    DisposableEffect(Unit) {
        onDispose {
            Coil.imageLoader(context).memoryCache?.clear()
        }
    }
}
