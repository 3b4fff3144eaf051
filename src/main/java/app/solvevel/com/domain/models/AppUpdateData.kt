/*
 * A default instance marks nothing as stored, so every part counts as needing download.
 */
package app.solvevel.com.domain.models

/**
 * Which parts of the downloaded data are stored and current, in category, channel, EPG order.
 */
data class AppUpdateData(
    val categoriesUpdated: Boolean = false,
    val channelsUpdated: Boolean = false,
    val epgsUpdated: Boolean = false,
) {
    fun isCategoriesUpdated() = categoriesUpdated
    fun isChannelsUpdated() = channelsUpdated
    fun isEpgsUpdated() = epgsUpdated
    /**
     * True only when all three flags are set, so a single false part means the data is not up to
     * date.
     */
    fun isUpToDate() = categoriesUpdated && channelsUpdated && epgsUpdated
}
