/*
 * Four composables draw channel lists from a NavigationViewModel. The two live variants take their
 * controller from liveSectionTvController, and the two favorite variants take it from
 * favoriteSectionController. Each pair has a TV version built on TvLazyColumn with
 * channelsTvColumnState and a non-TV version built on LazyColumn with channelsColumnState, so the
 * controller keeps a separate scroll position for each. Row count is channels.value.size, and
 * every row gets the whole channels holder plus its index, leaving the channel lookup to the item
 * composables and key helpers. Only the live variants show a header with the category name and the
 * channel count.
 */
package app.solvevel.com.ui.navigation.uiComponents.channels

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.foundation.ExperimentalTvFoundationApi
import androidx.tv.foundation.lazy.list.TvLazyColumn
import androidx.tv.material3.Text
import app.solvevel.com.ui.navigation.NavigationViewModel

/**
 * Live list for TV: a sticky header followed by one keyed row per channel.
 */
@OptIn(ExperimentalTvFoundationApi::class)
@Composable
fun ChannelsTvListLive(viewModel: NavigationViewModel) {

    val channelSectionTvController = viewModel.liveSectionTvController
    val drawerController = viewModel.drawerController


    TvLazyColumn(
        modifier = Modifier.padding(horizontal = 4.dp),
        state = channelSectionTvController.channelsTvColumnState
    ) {
        // The holder itself, not channels.value, goes to the header, key and item lambdas, so each
        // of them reads the list's current contents through it.
        val channels = channelSectionTvController.channels
        // stickyHeader keeps ChannelsTvStickyHeader pinned at the top while the channel rows
        // scroll beneath it.
        stickyHeader {
            ChannelsTvStickyHeader(
                controller = channelSectionTvController,
                channels = channels
            )
        }


        // Keys from channelsTvKey tie each row's state to its channel rather than its position, so
        // the state follows the channel when the list is reordered; contentType lets rows of the
        // same type reuse each other's layouts.
        items(
            count = channels.value.size,
            key = { index -> channelsTvKey(channels = channels, index = index) },
            contentType = { index -> channelsTvContentType(index) }
        ) { index ->
            ChannelsTvItem(
                channels = channels,
                channelSectionTvController = channelSectionTvController,
                drawerController = drawerController,
                viewModel = viewModel,
                index = index
            )
        }
    }

}


/**
 * Non-TV live list: the header is an ordinary Row above the LazyColumn, so it stays in place while
 * only the LazyColumn scrolls.
 */
@Composable
fun ChannelsListLive(viewModel: NavigationViewModel) {

    val channelSectionTvController = viewModel.liveSectionTvController
    val drawerController = viewModel.drawerController
    val channels = channelSectionTvController.channels
    Column(
        modifier = Modifier.padding(horizontal = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header
        // --- Category Name and Channel Count ---
        val selectedCategoryId = channelSectionTvController.selectedCategoryId
        // first throws when no category has an id equal to selectedCategoryId, for example when
        // categories is empty, and the catch then shows "N/A" instead of a name.
        val selectedCategoryName = try {
            channelSectionTvController.categories.value.first { it.id == selectedCategoryId.intValue }.name
        } catch (_: Throwable) {
            "N/A"
        }
        // Fixed at 250dp, so SpaceBetween pushes the name to the left edge and the count to the
        // right edge of the same box.
        Row(
            modifier = Modifier.width(250.dp).clip(RoundedCornerShape(8.dp)).border(
                width = 1.dp,
                color = Color.White,
                shape = RoundedCornerShape(8.dp)
            ).background(Color.Black).padding(horizontal = 8.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Category Name
            Text(text = selectedCategoryName)

            // Channel Count
            Text(text = channels.value.size.toString())


        }
        // Uses channelsColumnState, which is separate from the TV list's channelsTvColumnState.
        LazyColumn(
            state = channelSectionTvController.channelsColumnState
        ) {
            items(
                count = channels.value.size,
                key = { index -> channelsListKey(channels = channels, index = index) },
                contentType = { index -> channelsListContentType(index) }
            ) { index ->
                ChannelsListItem(
                    channels = channels,
                    channelSectionTvController = channelSectionTvController,
                    drawerController = drawerController,
                    viewModel = viewModel,
                    index = index
                )
            }
        }

    }

}


/**
 * Favorites list for TV: unlike the live version, it has no sticky header and passes no
 * contentType.
 */
@OptIn(ExperimentalTvFoundationApi::class)
@Composable
fun ChannelsTvListFavorite(viewModel: NavigationViewModel) {

    val channelSectionTvController = viewModel.favoriteSectionController
    val drawerController = viewModel.drawerController

    TvLazyColumn(
        modifier = Modifier.padding(horizontal = 4.dp),
        state = channelSectionTvController.channelsTvColumnState
    ) {
        val channels = channelSectionTvController.channels
        // Row keys come from channelsTvFavoriteKey, which is separate from the live list's
        // channelsTvKey.
        items(
            count = channels.value.size,
            key = { index -> channelsTvFavoriteKey(channels = channels, index = index) }
        ) { index ->
            ChannelsTvFavoriteItem(
                channels = channels,
                channelSectionTvController = channelSectionTvController,
                viewModel = viewModel,
                drawerController = drawerController,
                index = index
            )
        }
    }


}


/**
 * Non-TV favorites list with no header, keyed through channelsFavoriteKey.
 */
@Composable
fun ChannelsListFavorite(viewModel: NavigationViewModel) {

    val channelSectionTvController = viewModel.favoriteSectionController
    val drawerController = viewModel.drawerController


    LazyColumn(
        modifier = Modifier.padding(horizontal = 4.dp),
        state = channelSectionTvController.channelsColumnState
    ) {
        val channels = channelSectionTvController.channels
        items(
            count = channels.value.size,
            key = { index -> channelsFavoriteKey(channels = channels, index = index) },
        ) { index ->
            ChannelsFavoriteItem(
                channels = channels,
                channelSectionTvController = channelSectionTvController,
                viewModel = viewModel,
                drawerController = drawerController,
                index = index
            )
        }
    }


}
