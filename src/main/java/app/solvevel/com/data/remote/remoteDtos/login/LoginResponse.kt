/*
 * The login answer: a success flag, a message and the link data, each null when absent.
 */
package app.solvevel.com.data.remote.remoteDtos.login

import app.solvevel.com.domain.models.MediaPlayerLinkData
import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("success") val success: Boolean? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("data") val data: MediaPlayerLinkData? = null,
)
