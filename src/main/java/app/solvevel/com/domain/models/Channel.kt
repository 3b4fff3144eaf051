/*
 * Channel fields: the title and icon may be absent, but the stream URL may not.
 */
package app.solvevel.com.domain.models

interface Channel {
    val channelId: Int
    val categoryId: Int
    val number: Int
    val streamTitle: String?
    val streamIcon: String?
    val streamUrl: String
    val isFavorite: Boolean
}
