/*
 * One programme slot. isPlaying checks both ends inclusively, so a programme still counts as
 * playing at its exact stop millisecond.
 */
package app.solvevel.com.domain.models

/**
 * [start] and [stop] are epoch milliseconds.
 */
data class Epg(
    val channelId: Int,
    val title: String,
    val start: Long,
    val stop: Long,
) {
    val isPlaying: Boolean
        get() = System.currentTimeMillis() in start..stop
}
