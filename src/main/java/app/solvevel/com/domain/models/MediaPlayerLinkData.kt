package app.solvevel.com.domain.models

import com.google.gson.annotations.SerializedName

/**
 * What a successful login hands back: the server, EPG and stream addresses for the active code.
 */
data class MediaPlayerLinkData(
    @SerializedName("host_key") val hostKey: String = "",
    @SerializedName("server_url") val serverUrl: String = "",
    @SerializedName("epg_url") val epgUrl: String = "",
    @SerializedName("stream_url") val streamUrl: String = "",
)
