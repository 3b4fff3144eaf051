/*
 * Typed getters and setters over string keys of the settings file, one key per property.
 */
package app.solvevel.com.data.local.preferences

import android.content.Context

/**
 * The settings screen's values, in the same SharedPreferences file as PrefManager; the active code
 * is PrefManager's entry.
 */
class LegacyPrefHelper(context: Context) {

    private val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    private fun string(key: String): String? = prefs.getString(key, null)
    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a
     * process killed right after may lose the write.
     */
    private fun put(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    var language: String?
        get() = string("language")
        set(value) = put("language", value)

    /**
     * Unlike the other strings, an unset URL reads as empty, so callers never get null.
     */
    var instanceUrl: String
        get() = string("instance_url") ?: ""
        set(value) = put("instance_url", value)

    var rcCodeImg: String?
        get() = string("rc_code_img")
        set(value) = put("rc_code_img", value)

    var rcAndroidQr: String?
        get() = string("rc_android_qr")
        set(value) = put("rc_android_qr", value)

    var rcIosQr: String?
        get() = string("rc_ios_qr")
        set(value) = put("rc_ios_qr", value)

    var qrCodeImg: String?
        get() = string("qr_code_img")
        set(value) = put("qr_code_img", value)

    var extraQRCodeImageOne: String?
        get() = string("extra_qr_code_image_one")
        set(value) = put("extra_qr_code_image_one", value)

    var qrCodeImg2: String?
        get() = string("qr_code_img2")
        set(value) = put("qr_code_img2", value)

    var extraQRCodeImageTwo: String?
        get() = string("extra_qr_code_image_two")
        set(value) = put("extra_qr_code_image_two", value)

    /**
     * Guards the locked categories; "0000" until the user changes it.
     */
    var categoryPassword: String?
        get() = prefs.getString("category_password", DEFAULT_PASSWORD)
        set(value) = put("category_password", value)

    /**
     * Writing null removes the code, which PrefManager then reads as logged out.
     */
    var activeCode: String?
        get() = string(PrefManager.ACTIVE_CODE)
        set(value) = put(PrefManager.ACTIVE_CODE, value)

    /**
     * Off until the user turns it on.
     */
    var autoSync: Boolean
        get() = prefs.getBoolean("auto_sync", false)
        set(value) = prefs.edit().putBoolean("auto_sync", value).apply()

    /**
     * Used only as the read default. It is never written, so a stored password always wins.
     */
    private companion object {
        const val DEFAULT_PASSWORD = "0000"
    }
}
