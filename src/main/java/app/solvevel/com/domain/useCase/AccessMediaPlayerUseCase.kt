/*
 * Builds playback URLs from the stored login link data and the repository's channel entry.
 */
package app.solvevel.com.domain.useCase

import app.solvevel.com.data.local.preferences.PrefManager
import app.solvevel.com.domain.repo.Repository

/**
 * An unknown channel id still gives a URL, ending in the slash with an empty path. Catch-up times
 * are truncated by integer division, so a start of 90500 ms becomes utc=90.
 */
class AccessMediaPlayerUseCase(
    private val repository: Repository,
    private val pref: PrefManager,
) {
    /**
     * The stream base URL from login joined with the channel's stream path.
     */
    suspend fun getChannelUrlFromId(channelId: Int): String =
        "${pref.getMediaPLayerLinkData().streamUrl}/${repository.getChannelById(channelId)?.streamUrl ?: ""}"

    /**
     * [start] and [stop] are epoch milliseconds; the URL carries them in seconds.
     */
    suspend fun getCatchUpUrl(channelId: Int, start: Long, stop: Long): String =
        getChannelUrlFromId(channelId) + "?utc=${start / 1000}&lutc=${stop / 1000}"
}
