/*
 * Lists channels for searching and filters them as the user types. The channel list loads once
 * when the screen enters composition, and the query lives in saveable state. The grid shows the
 * filtered result, which is recomputed on every recomposition. Picking a channel writes it to the
 * shared SearchPlayableHolder before navigating to the player screen, which reads the same holder.
 */
package app.solvevel.com.ui.search

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import app.solvevel.com.R
import app.solvevel.com.ui.destinations.HomeScreenDestination
import app.solvevel.com.ui.destinations.SearchPlayerScreenDestination
import app.solvevel.com.ui.navigation.controllers.DrawerController
import app.solvevel.com.ui.navigation.navViewModelProvider
import app.solvevel.com.ui.theme.nobelGray
import app.solvevel.com.ui.uiDto.ChannelUiDto
import app.solvevel.com.ui.uiDto.Playable
import app.solvevel.com.ui.uiDto.toChannelUidDto
import app.solvevel.com.ui.navigation.destinations.InnerNavGraph
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import org.koin.compose.koinInject

/**
 * Channels of unlocked categories whose name contains the query (ignoring case) or whose number
 * contains it. Picking one plays it on the search player screen; a long press toggles its
 * favourite.
 */
@InnerNavGraph
@Destination
@Composable
fun SearchScreen(navigator: DestinationsNavigator) {
    val navViewModel = navViewModelProvider.current
    val holder: SearchPlayableHolder = koinInject()
    // This uses plain remember, so the list is reloaded each time the screen enters composition.
    // The query survives through rememberSaveable.
    val channels = remember { mutableStateOf<List<ChannelUiDto>>(listOf()) }
    var query by rememberSaveable { mutableStateOf("") }

    // Keyed on Unit, so the load runs once each time the screen enters composition.
    LaunchedEffect(Unit) {
        channels.value = navViewModel.getChannelsByCategoryUseCase.getGodCategoryChannels().map { it.toChannelUidDto() }
    }
    // As in Settings: Back hides the drawer and returns to Home.
    BackHandler {
        // The search screen is popped before Home is pushed, so it does not stay on the back stack
        // beneath Home.
        navViewModel.drawerController.vanishDrawer()
        navViewModel.drawerController.changeRoute(DrawerController.NavigationRoute.Live)
        navigator.popBackStack()
        navigator.navigate(HomeScreenDestination.route)
    }

    Column(modifier = Modifier.padding(start = 150.dp, top = 50.dp, end = 50.dp)) {
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            textStyle = TextStyle(color = Color.White),
            placeholder = { Text(text = stringResource(R.string.search)) },
            singleLine = true,
            colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = Color.Green, unfocusedBorderColor = nobelGray)
        )
        Spacer(modifier = Modifier.height(10.dp))
        // Trimming means a blank query matches every channel, because contains of an empty string
        // is true. For example, " 12 " becomes "12", which matches number 112 or any title
        // containing 12.
        val text = query.trim()
        val results = channels.value.filter {
            // A channel with no title can still match by its number.
            it.streamTitle?.contains(text, ignoreCase = true) == true || it.number.toString().contains(text)
        }
        LazyVerticalGrid(columns = GridCells.Adaptive(150.dp)) {
            // Keys are channel ids, so they must be unique within results. A long press toggles
            // the favourite on the channel object itself, and isFavorite reads isFavoriteState so
            // the card updates without a reload. The holder is written before navigating so the
            // player screen finds the pick.
            items(results, key = { it.channelId }) { channel ->
                SearchCard(
                    title = channel.streamTitle ?: "",
                    channelNumber = channel.number,
                    image = channel.streamIcon ?: "",
                    isFavorite = channel.isFavoriteState.value,
                    onLongPress = { channel.onChangeFavorite() },
                    onSelected = {
                        holder.playableFlow.value = Playable.makePlayableFromChannel(channel)
                        // The player takes the whole screen; its Back shows the drawer again.
                        navViewModel.drawerController.vanishDrawer()
                        navigator.navigate(SearchPlayerScreenDestination.route)
                    }
                )
            }
        }
    }
}
