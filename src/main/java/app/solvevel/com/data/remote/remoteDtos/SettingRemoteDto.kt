/*
 * The settings as downloaded. All fields are nullable with null defaults, so any missing key is
 * simply null. The repository stores this object back as JSON under these same names, so reading
 * it again gives the same values.
 */
package app.solvevel.com.data.remote.remoteDtos

import com.google.gson.annotations.SerializedName

data class SettingRemoteDto(
    @SerializedName("language") val language: String? = null,
    @SerializedName("firebase_link") val firebaseLink: String? = null,
    @SerializedName("remote_control_id") val remoteControlId: String? = null,
    @SerializedName("remote_control_android_qr_code") val remoteControlAndroidQrCode: String? = null,
    @SerializedName("remote_control_ios_qr_code") val remoteControlIosQrCode: String? = null,
    @SerializedName("android_qr_code") val androidQrCode: String? = null,
    @SerializedName("first_sub_code") val firstSubCode: String? = null,
    @SerializedName("ios_qr_code") val iosQrCode: String? = null,
    @SerializedName("second_sub_code") val secondSubCode: String? = null,
)
