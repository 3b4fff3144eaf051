/*
 * Refreshes the stored list of ping hosts from the backend without blocking the caller. When the
 * answer is flagged as encrypted, it is decrypted with the active code.
 */
package app.solvevel.com.data.remote.remoteDtos

import android.util.Log
import app.solvevel.com.common.utils.EncryptionManager
import app.solvevel.com.data.local.preferences.PrefManager
import app.solvevel.com.data.remote.retrofit.RetrofitWrapper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class PingManager(
    private val retrofitWrapper: RetrofitWrapper,
    private val gson: Gson,
    private val pref: PrefManager,
) {
    /**
     * SupervisorJob keeps the scope usable after a failed refresh, so later calls still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Downloads the ping list in the background and stores it; the caller does not wait, and a
     * failure keeps the previous list.
     */
    fun fireAndForgetUpdateList() {
        scope.launch {
            try {
                val response = retrofitWrapper.instance.loadPingList()
                val json = if (response.is_encrypted) EncryptionManager.decrypt(response.data) else response.data
                // The set drops duplicates and order: ["a", "b", "a"] is stored as {a, b}.
                pref.pingList = gson.fromJson<List<String>>(json, object : TypeToken<List<String>>() {}.type).toSet()
            } catch (e: Throwable) {
                // Catching Throwable also covers decryption and parse errors, so nothing escapes
                // the coroutine.
                Log.d("PingManager", "ping list not updated: $e")
            }
        }
    }
}
