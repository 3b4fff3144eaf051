/*
 * Reads the device's Android ID, returning an empty string when the system gives none.
 */
package app.solvevel.com.data.local.preferences

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

class DeviceInfoHelper(private val context: Context) {

    @SuppressLint("HardwareIds")
    fun getDeviceId(): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
