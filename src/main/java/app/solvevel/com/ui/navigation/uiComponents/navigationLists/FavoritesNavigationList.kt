/*
 * Shows the favorites panel of the navigation drawer. When the drawer is open and the Favorite
 * route is selected, it places a favorite channel list beside a favorite EPG list on a translucent
 * gray row. Both lists read from the same NavigationViewModel.
 */
package app.solvevel.com.ui.navigation.uiComponents.navigationLists

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import app.solvevel.com.ui.navigation.NavigationViewModel
import app.solvevel.com.ui.navigation.controllers.DrawerController
import app.solvevel.com.ui.navigation.uiComponents.channels.ChannelsListFavorite
import app.solvevel.com.ui.navigation.uiComponents.channels.ChannelsTvListFavorite
import app.solvevel.com.ui.navigation.uiComponents.epg.FavoriteEgpList

@Composable
fun FavoritesNavigationLists(viewModel: NavigationViewModel){
    val drawerController = viewModel.drawerController

    // Reading the drawer state through this delegate makes the panel appear or disappear as the
    // drawer opens or closes.
    val isDrawerVisible by drawerController.isDrawerVisible
    if(isDrawerVisible && drawerController.isNavigationItemSelected(DrawerController.NavigationRoute.Favorite)){
        Row(
            modifier = Modifier
                .background(
                    color =Color.Gray.copy(.3f),
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
                // The column type flow is collected only while the panel is shown. True picks the
                // TV-style list and false picks the standard list.
                if (viewModel.columnTypeFlow.collectAsState().value) ChannelsTvListFavorite(viewModel) else ChannelsListFavorite(viewModel)
                FavoriteEgpList(navController = viewModel,)
        }
    }

}
