/*
 * Each route is an object, so every case has one instance, equality is identity, and a when over
 * SettingsSealed can cover every case without an else branch.
 */
package app.solvevel.com.ui.settings

/**
 * The setting a tile selected; SettingsScreen shows the matching dialog or action.
 */
sealed class SettingsSealed {
    object None : SettingsSealed()
    object AutoSync : SettingsSealed()
    object RcMobile : SettingsSealed()
    object DownloadAndroid : SettingsSealed()
    object DownloadIos : SettingsSealed()
    object RcOff : SettingsSealed()
    object ChangePassword : SettingsSealed()
    object LockedCategories : SettingsSealed()
    object PersonalData : SettingsSealed()
}
