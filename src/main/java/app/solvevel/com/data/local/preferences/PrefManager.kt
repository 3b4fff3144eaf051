/*
 * Groups the app's persisted state: the active code, the link data, three sync flags, the settings
 * JSON, a ping host list, the last viewed position and two display switches. Grouped values are
 * written in a single editor, so their keys change together. The two switches also feed
 * StateFlows, which only their change methods move.
 */
package app.solvevel.com.data.local.preferences

import android.content.Context
import app.solvevel.com.domain.models.AppUpdateData
import app.solvevel.com.domain.models.MediaPlayerLinkData
import app.solvevel.com.domain.models.UiLastSavedData
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The active code, the links login returned, the sync state and the UI switches, in
 * SharedPreferences "app_prefs".
 */
class PrefManager(context: Context) {

    /**
     * Uses the same file name as LegacyPrefHelper, so both read and write one set of keys.
     */
    private val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    var activeCode: String?
        get() = prefs.getString(ACTIVE_CODE, null)
        set(value) = prefs.edit().putString(ACTIVE_CODE, value).apply()

    /**
     * Any stored code counts, whatever its text.
     */
    val isLoggedIn: Boolean
        get() = activeCode != null

    /**
     * Empty when no link data has been saved.
     */
    val epgUrl: String
        get() = prefs.getString("epg_url", null) ?: ""

    /**
     * Throws when no login has stored link data yet.
     */
    fun getMediaPLayerLinkData(): MediaPlayerLinkData = MediaPlayerLinkData(
        hostKey = prefs.getString("host_key", null) ?: error("No media player link data stored"),
        serverUrl = prefs.getString("server_url", null) ?: "",
        epgUrl = epgUrl,
        streamUrl = prefs.getString("stream_url", null) ?: "",
    )

    /**
     * One editor covers all four keys, so a later read never mixes old and new link data.
     */
    fun saveMediaPlayerLinkData(data: MediaPlayerLinkData) {
        prefs.edit()
            .putString("host_key", data.hostKey)
            .putString("server_url", data.serverUrl)
            .putString("epg_url", data.epgUrl)
            .putString("stream_url", data.streamUrl)
            .apply()
    }

    /**
     * All three flags start false, so a fresh install reads as nothing updated yet.
     */
    var appUpdateData: AppUpdateData
        get() = AppUpdateData(
            prefs.getBoolean("categories_updated", false),
            prefs.getBoolean("channels_updated", false),
            prefs.getBoolean("epgs_updated", false)
        )
        set(value) {
            prefs.edit()
                .putBoolean("categories_updated", value.categoriesUpdated)
                .putBoolean("channels_updated", value.channelsUpdated)
                .putBoolean("epgs_updated", value.epgsUpdated)
                .apply()
        }

    /**
     * The last downloaded settings, as JSON.
     */
    var settings: String?
        get() = prefs.getString("settings", null)
        set(value) = prefs.edit().putString("settings", value).apply()

    /**
     * Gives an empty set when no list has been stored.
     */
    var pingList: Set<String>
        get() = prefs.getStringSet("ping_list", null) ?: emptySet()
        set(value) = prefs.edit().putStringSet("ping_list", value).apply()

    /**
     * -1 for the ids and 0 for the scroll positions mean nothing was saved yet.
     */
    var uiLastSavedData: UiLastSavedData
        get() = UiLastSavedData(
            prefs.getInt("last_category_id", -1),
            prefs.getInt("last_channel_id", -1),
            prefs.getInt("category_first_visible", 0),
            prefs.getInt("channel_first_visible", 0),
            prefs.getString("last_channel_name", null) ?: ""
        )
        set(value) {
            prefs.edit()
                .putInt("last_category_id", value.lastAccessedCategoryId)
                .putInt("last_channel_id", value.lastAccessedChannelId)
                .putInt("category_first_visible", value.categoryFirstVisibleItem)
                .putInt("channel_first_visible", value.channelFirstVisibleItem)
                .putString("last_channel_name", value.chName)
                .apply()
        }

    /**
     * Seeded once from disk; afterwards only changeLiteMode on this instance moves it.
     */
    private val _liteMode = MutableStateFlow(prefs.getBoolean("lite_mode", false))
    val liteMode: StateFlow<Boolean> = _liteMode

    /**
     * Writes to disk first, then to the flow, so a collector reacting to the new value finds it
     * already stored.
     */
    fun changeLiteMode(value: Boolean) {
        prefs.edit().putBoolean("lite_mode", value).apply()
        _liteMode.value = value
    }

    /**
     * Follows the same pattern as the lite mode switch, under its own key.
     */
    private val _columnType = MutableStateFlow(prefs.getBoolean("column_type", false))
    val columnType: StateFlow<Boolean> = _columnType

    fun changeColumnType(value: Boolean) {
        prefs.edit().putBoolean("column_type", value).apply()
        _columnType.value = value
    }

    companion object {
        /**
         * Shared with LegacyPrefHelper.activeCode.
         */
        internal const val ACTIVE_CODE = "active_code"
    }
}
