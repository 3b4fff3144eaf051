/*
 * The contract between the use cases and the data layer, which AppModule binds to the single
 * RepositoryImpl. Download calls fill the local store, the cache calls load or drop the in-memory
 * copy, and read calls return domain models from that copy. Lock, favourite and error writes also
 * go through here, so one object owns both the store and its cache.
 */
package app.solvevel.com.domain.repo

import app.solvevel.com.domain.models.AppUpdateData
import app.solvevel.com.domain.models.Category
import app.solvevel.com.domain.models.ChannelWithEpg
import app.solvevel.com.domain.models.Epg
import app.solvevel.com.domain.models.SettingModel
import app.solvevel.com.domain.models.StreamError
import kotlinx.coroutines.flow.StateFlow

/**
 * The update calls download into the local store and return false on failure. The read calls
 * serve from an in-memory cache, built from the local store on first use.
 */
interface Repository {

    fun getAppUpdateState(): AppUpdateData

    suspend fun changeAppUpdateState(state: AppUpdateData)

    /**
     * Whether the stored data is up to date, following changeAppUpdateState.
     */
    val appUpdateStateFlow: StateFlow<Boolean>

    suspend fun updateLocalCategories(): Boolean

    suspend fun updateLocalChannels(): Boolean

    suspend fun updateAllEpgs(): Boolean

    suspend fun updateLocalEpgs(): Boolean

    /**
     * Throws on failure.
     */
    suspend fun updateLocalSettings()

    suspend fun freeCache()

    suspend fun initializeCache()

    /**
     * Sorted by index; with [includeLocked] false, locked categories are left out.
     */
    suspend fun getCategories(includeLocked: Boolean): List<Category>

    /**
     * Persists the lock flag. After this, getCategories(false) leaves the category out.
     */
    suspend fun updateCategory(id: Int, isLocked: Boolean)

    suspend fun getChannelsByCategory(categoryId: Int): List<ChannelWithEpg>

    /**
     * Channels of all unlocked categories, sorted by number.
     */
    suspend fun getAllChannels(): List<ChannelWithEpg>

    suspend fun getFavoriteChannels(): List<ChannelWithEpg>

    /**
     * The result is null when no channel has this id.
     */
    suspend fun getChannelById(channelId: Int): ChannelWithEpg?

    suspend fun getEpgByChannel(channelId: Int): Map<Int, List<Epg>>

    suspend fun updateChannelFavoriteState(channelId: Int, isFavorite: Boolean)

    suspend fun getSettings(): SettingModel

    /**
     * Stores the error locally; uploadStreamErrors sends it later.
     */
    suspend fun addStreamError(error: StreamError)

    /**
     * Sends the stored stream errors to the backend and drops them once it accepted them.
     */
    suspend fun uploadStreamErrors(): Boolean
}
