/*
 * Copies a domain Channel into a ChannelUiDto field for field, adding the caller-supplied category
 * name, guide map and favourite-toggle callback; no value is transformed on the way.
 */
package app.solvevel.com.ui.uiDto.mappers

import app.solvevel.com.domain.models.Channel
import app.solvevel.com.domain.models.Epg
import app.solvevel.com.ui.uiDto.ChannelUiDto

fun Channel.toUiDto(
    categoryName: String,
    epgs: Map<Int, List<Epg>>,
    onChangeFavorite:(channelId:Int , isFavorite:Boolean) -> Unit
): ChannelUiDto {
    return ChannelUiDto(
        channelId= channelId,
        categoryId = categoryId,
        number = number,
        categoryName = categoryName,
        streamTitle = streamTitle,
        streamIcon = streamIcon,
        streamUrl = streamUrl,
        epgs = epgs,
        isFavorite = isFavorite,
        onChangeFavorite =  onChangeFavorite
    )
}
