package app.solvevel.com.domain.models

/**
 * [epg] holds this channel's programmes keyed by day of month.
 */
data class ChannelWithEpg(
    val channelId: Int,
    val categoryId: Int,
    val number: Int,
    val categoryName: String,
    val streamTitle: String?,
    val streamIcon: String?,
    val streamUrl: String,
    val epg: Map<Int, List<Epg>>,
    val isFavorite: Boolean,
    val onChangeFavorite: (Int, Boolean) -> Unit,
)
