package app.solvevel.com.domain.models

/**
 * -1 ids mean nothing was watched yet.
 */
data class UiLastSavedData(
    val lastAccessedCategoryId: Int = -1,
    val lastAccessedChannelId: Int = -1,
    val categoryFirstVisibleItem: Int = 0,
    val channelFirstVisibleItem: Int = 0,
    val chName: String = "",
)
