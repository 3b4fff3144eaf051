/*
 * Provides the lazy-list callbacks and the row composables for the live and favourite channel
 * lists. Each row reads its channel by index from the shared list state and wires the card's
 * events to a section controller. Center or a tap calls playNewChannel, Right calls
 * changeChannelsEpg, and focus changes are stored on the controller. Live rows use
 * LiveSectionController and favourite rows use FavoriteSectionController. The non-TV variants
 * forward unchanged to the TV ones.
 */
package app.solvevel.com.ui.navigation.uiComponents.channels

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import app.solvevel.com.ui.navigation.NavigationViewModel
import app.solvevel.com.ui.navigation.controllers.DrawerController
import app.solvevel.com.ui.navigation.controllers.FavoriteSectionController
import app.solvevel.com.ui.navigation.controllers.LiveSectionController
import app.solvevel.com.ui.uiDto.ChannelUiDto

/**
 * Channel ids are unique within a list, so they serve as the lazy list keys.
 */
fun channelsTvKey(channels: State<List<ChannelUiDto>>, index: Int): Any = channels.value[index].channelId

/**
 * Every row reports the same content type, so the lazy list can reuse any row's composition for
 * any other row.
 */
fun channelsTvContentType(index: Int): Any? = "channel"

/**
 * Like channelsTvKey, this indexes the list directly, so it must only be called with an index
 * below channels.value.size. The favourite key functions below follow the same rule.
 */
fun channelsListKey(channels: State<List<ChannelUiDto>>, index: Int): Any = channels.value[index].channelId

fun channelsListContentType(index: Int): Any? = "channel"

fun channelsTvFavoriteKey(channels: State<List<ChannelUiDto>>, index: Int): Any = channels.value[index].channelId

fun channelsFavoriteKey(channels: State<List<ChannelUiDto>>, index: Int): Any = channels.value[index].channelId

/**
 * Category name and channel count, as in the header of ChannelsListLive.
 */
@Composable
fun ChannelsTvStickyHeader(controller: LiveSectionController, channels: State<List<ChannelUiDto>>) {
    // The header shows N/A when no loaded category has the selected id.
    val selectedCategoryName = controller.categories.value
        .firstOrNull { it.id == controller.selectedCategoryId.intValue }?.name ?: "N/A"
    Row(
        modifier = Modifier.width(250.dp).clip(RoundedCornerShape(8.dp)).border(
            width = 1.dp,
            color = Color.White,
            shape = RoundedCornerShape(8.dp)
        ).background(Color.Black).padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(text = selectedCategoryName)
        // This counts the list passed in, not a total taken from the controller.
        Text(text = channels.value.size.toString())
    }
}

/**
 * A live channel: Center or a tap plays it, Right shows its programmes, a long press toggles its
 * favourite inside the card.
 */
@Composable
fun ChannelsTvItem(
    channels: State<List<ChannelUiDto>>,
    channelSectionTvController: LiveSectionController,
    drawerController: DrawerController,
    viewModel: NavigationViewModel,
    index: Int
) {
    // Returning early stops a stale index from throwing when the list shrank before this row
    // recomposed.
    val channel = channels.value.getOrNull(index) ?: return
    // Lite mode turns images off. Progress and recording are fixed values, onLongPress does
    // nothing here, and onLeftPressed always reports false.
    ChannelCard(
        channel = channel,
        isListOpened = channelSectionTvController.isLiveChannelListOpened,
        focusItemId = channelSectionTvController.liveListCurrentFocusItemId,
        currentProgress = 0f,
        isWithImage = !viewModel.liteModeFLow.collectAsState().value,
        onLongPress = {},
        selectedIndex = channelSectionTvController.selectedChannelId,
        hasRecord = false,
        onFocusChanged = { channelSectionTvController.liveListCurrentFocusItemId = it },
        onLeftPressed = { false },
        onRightPressed = { channelSectionTvController.changeChannelsEpg(channel) },
        onSelected = { channelSectionTvController.playNewChannel(channel, index) }
    )
}

/**
 * This forwards everything, so live rows look and behave the same in the TV and non-TV lists.
 */
@Composable
fun ChannelsListItem(
    channels: State<List<ChannelUiDto>>,
    channelSectionTvController: LiveSectionController,
    drawerController: DrawerController,
    viewModel: NavigationViewModel,
    index: Int
) {
    ChannelsTvItem(channels, channelSectionTvController, drawerController, viewModel, index)
}

/**
 * A favourite channel: the card only reports the long press, so the controller un-favourites the
 * channel and drops it from the list.
 */
@Composable
fun ChannelsTvFavoriteItem(
    channels: State<List<ChannelUiDto>>,
    channelSectionTvController: FavoriteSectionController,
    viewModel: NavigationViewModel,
    drawerController: DrawerController,
    index: Int
) {
    // A long press here calls changeFavorite, which shrinks the list, so an index can point past
    // its new end.
    val channel = channels.value.getOrNull(index) ?: return
    // playNewChannel is called without fromBackGround, so picking a row never scrolls the list.
    // Only next, previous and last do.
    FavoriteChannelCard(
        channel = channel,
        isListOpened = channelSectionTvController.isChannelListOpened,
        focusItemId = channelSectionTvController.currentFocusItemId,
        currentProgress = 0f,
        isWithImage = !viewModel.liteModeFLow.collectAsState().value,
        onLongPress = { channelSectionTvController.changeFavorite(channel) },
        selectedIndex = channelSectionTvController.selectedChannelId,
        hasRecord = false,
        onFocusChanged = { channelSectionTvController.currentFocusItemId = it },
        onLeftPressed = { false },
        onRightPressed = { channelSectionTvController.changeChannelsEpg(channel) },
        onSelected = { channelSectionTvController.playNewChannel(channel, index) }
    )
}

/**
 * The parameter order differs from the live items: viewModel comes before drawerController.
 */
@Composable
fun ChannelsFavoriteItem(
    channels: State<List<ChannelUiDto>>,
    channelSectionTvController: FavoriteSectionController,
    viewModel: NavigationViewModel,
    drawerController: DrawerController,
    index: Int
) {
    ChannelsTvFavoriteItem(channels, channelSectionTvController, viewModel, drawerController, index)
}
