package app.solvevel.com.data.repo

import app.solvevel.com.domain.models.Channel
import app.solvevel.com.domain.models.ChannelWithEpg
import app.solvevel.com.domain.models.Epg

fun Channel.toChannelWithEpg(
    categoryName: String,
    epgs: Map<Int, List<Epg>>,
    onChangeFavorite: (Int, Boolean) -> Unit,
): ChannelWithEpg {
    // The epgs map is attached as given, so callers pass the channel's own programmes keyed by day
    // of month. The callback is passed through unchanged.
    return ChannelWithEpg(
        channelId = channelId,
        categoryId = categoryId,
        number = number,
        categoryName = categoryName,
        streamTitle = streamTitle,
        streamIcon = streamIcon,
        streamUrl = streamUrl,
        epg = epgs,
        isFavorite = isFavorite,
        onChangeFavorite = onChangeFavorite
    )
}
