/*
 * A downloaded category. Because every field has a default, absent JSON keys read as zero or empty
 * text.
 */
package app.solvevel.com.data.remote.remoteDtos

import com.google.gson.annotations.SerializedName

data class CategoryRemoteDto(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("index") val index: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("type") val type: String = "",
)
