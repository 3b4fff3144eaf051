/*
 * One entry of the favourites list, holding only the channel id.
 */
package app.solvevel.com.data.remote.remoteDtos

import com.google.gson.annotations.SerializedName

data class FavoriteId(@SerializedName("id") val id: Int = 0)
