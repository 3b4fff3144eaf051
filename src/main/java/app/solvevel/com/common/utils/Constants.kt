/*
 * Fixed values: the MAC address reported for this device, a device type string and the placeholder
 * for a missing code.
 */
package app.solvevel.com.common.utils

object Constants {
    /**
     * Apps cannot read the real MAC address, so the value Android reports to them is sent.
     */
    val MAC_ADDRESS: String? = "02:00:00:00:00:00"
    const val DEVICE_TYPE = "android_tv"

    /**
     * Shown in place of the active code when none is stored.
     */
    const val ACTIVE_CODE = "-"
}
