/*
 * A downloaded channel, mapped to the Channel fields by JSON name. Absent keys keep the defaults,
 * such as an empty stream URL.
 */
package app.solvevel.com.data.remote.remoteDtos

import app.solvevel.com.domain.models.Channel
import com.google.gson.annotations.SerializedName

/**
 * The backend knows nothing of favourites here; they come from api/favorites and the local store.
 */
data class ChannelRemoteDto(
    @SerializedName("id") override val channelId: Int = 0,
    @SerializedName("category_id") override val categoryId: Int = 0,
    @SerializedName("number") override val number: Int = 0,
    @SerializedName("title") override val streamTitle: String? = null,
    @SerializedName("icon") override val streamIcon: String? = null,
    @SerializedName("stream_url") override val streamUrl: String = "",
) : Channel {
    /**
     * A getter, not a field, so Gson neither reads nor writes it.
     */
    override val isFavorite: Boolean
        get() = false
}
