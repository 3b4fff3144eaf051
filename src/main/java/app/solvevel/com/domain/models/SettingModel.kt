/*
 * Settings as the repository returns them. Only firebaseLink is non-null, and every other field
 * may be missing.
 */
package app.solvevel.com.domain.models

data class SettingModel(
    val language: String?,
    val firebaseLink: String,
    val remoteControlId: String?,
    val remoteControlAndroidQrCode: String?,
    val remoteControlIosQrCode: String?,
    val androidQrCode: String?,
    val firstSubCode: String?,
    val iosQrCode: String?,
    val secondSubCode: String?,
)
