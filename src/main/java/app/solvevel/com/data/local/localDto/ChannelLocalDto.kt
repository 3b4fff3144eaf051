/*
 * A stored channel keyed by its id, shaped by the shared Channel interface so that remote and
 * stored channels are interchangeable.
 */
package app.solvevel.com.data.local.localDto

import androidx.room.Entity
import androidx.room.PrimaryKey
import app.solvevel.com.domain.models.Channel

@Entity(tableName = "channels")
data class ChannelLocalDto(
    @PrimaryKey override val channelId: Int,
    override val categoryId: Int,
    override val number: Int,
    override val streamTitle: String?,
    override val streamIcon: String?,
    override val streamUrl: String,
    override val isFavorite: Boolean,
) : Channel {
    companion object {
        /**
         * Copies any Channel into a row. From a ChannelRemoteDto the favourite flag is always
         * false, so a favourite must be set afterwards, for example with copy.
         */
        fun fromChannel(channel: Channel) = ChannelLocalDto(
            channelId = channel.channelId,
            categoryId = channel.categoryId,
            number = channel.number,
            streamTitle = channel.streamTitle,
            streamIcon = channel.streamIcon,
            streamUrl = channel.streamUrl,
            isFavorite = channel.isFavorite,
        )
    }
}
