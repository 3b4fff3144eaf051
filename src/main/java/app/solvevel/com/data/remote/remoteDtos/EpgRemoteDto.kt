/*
 * A channel's downloaded programme list; absent keys read as zero, empty text or an empty list.
 */
package app.solvevel.com.data.remote.remoteDtos

import com.google.gson.annotations.SerializedName

/**
 * One channel's programmes; times are epoch seconds.
 */
data class EpgRemoteDto(
    @SerializedName("channel_id") val channelId: Int = 0,
    @SerializedName("programmes") val programmes: List<Programme> = emptyList(),
) {
    /**
     * Defaults make a programme without times start and stop at zero.
     */
    data class Programme(
        @SerializedName("title") val title: String = "",
        @SerializedName("start") val start: Long = 0,
        @SerializedName("stop") val stop: Long = 0,
    )
}
