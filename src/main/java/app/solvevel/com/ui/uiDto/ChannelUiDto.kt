/*
 * Turns a domain channel with its guide into a screen-side holder whose favourite flag is Compose
 * state. Toggling it redraws every reader at once, while the callback carries the change onward.
 */
package app.solvevel.com.ui.uiDto

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.solvevel.com.domain.models.ChannelWithEpg
import app.solvevel.com.domain.models.Epg

/**
 * epgs is keyed by day of month. onChangeFavorite() flips isFavoriteState and reports the new
 * value with the channel id to the callback given here.
 */
class ChannelUiDto(
    val channelId: Int,
    val categoryId: Int,
    val number: Int,
    val categoryName: String,
    val streamTitle: String?,
    val streamIcon: String?,
    val streamUrl: String,
    val epgs: Map<Int, List<Epg>>,
    isFavorite: Boolean,
    onChangeFavorite: (channelId: Int, isFavorite: Boolean) -> Unit
) {
    /**
     * Kept private, so the callback is reached only through onChangeFavorite() and always with
     * this channel's id.
     */
    private val favoriteCallback = onChangeFavorite
    val isFavoriteState: MutableState<Boolean> = mutableStateOf(isFavorite)

    fun onChangeFavorite() {
        // Flips before reporting: a channel at false becomes true, and the callback gets
        // (channelId, true).
        isFavoriteState.value = !isFavoriteState.value
        favoriteCallback(channelId, isFavoriteState.value)
    }
}

/**
 * A field-for-field copy; the callback is the receiver's own onChangeFavorite, passed through
 * unchanged.
 */
fun ChannelWithEpg.toChannelUidDto(): ChannelUiDto = ChannelUiDto(
    channelId = channelId,
    categoryId = categoryId,
    number = number,
    categoryName = categoryName,
    streamTitle = streamTitle,
    streamIcon = streamIcon,
    streamUrl = streamUrl,
    epgs = epg,
    isFavorite = isFavorite,
    onChangeFavorite = onChangeFavorite
)
