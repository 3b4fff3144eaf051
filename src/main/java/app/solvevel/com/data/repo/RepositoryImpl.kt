/*
 * Keeps the local database in step with the backend and serves the UI from an in-memory snapshot.
 * Update methods download, decrypt when flagged, parse with Gson and store rows on the IO
 * dispatcher, reporting success as a boolean. Reads go through a cache built from the database on
 * first use and guarded by a mutex. Update methods leave that cache alone, so new rows reach
 * readers only after freeCache or initializeCache. Favourite changes are written to the database,
 * patched into the cache and posted to the backend.
 */
package app.solvevel.com.data.repo

import app.solvevel.com.common.utils.EncryptionManager
import app.solvevel.com.common.utils.getDayOfMonthFromTimestamp
import app.solvevel.com.data.local.AppDao
import app.solvevel.com.data.local.localDto.CategoryLocalDto
import app.solvevel.com.data.local.localDto.StreamErrorLocalDto
import app.solvevel.com.data.local.preferences.PrefManager
import app.solvevel.com.data.mapper.toEpg
import app.solvevel.com.data.mapper.toLocal
import app.solvevel.com.data.mapper.toModel
import app.solvevel.com.data.remote.remoteDtos.CategoryRemoteDto
import app.solvevel.com.data.remote.remoteDtos.EncryptedResponse
import app.solvevel.com.data.remote.remoteDtos.FavoriteId
import app.solvevel.com.data.remote.remoteDtos.SettingRemoteDto
import app.solvevel.com.data.repo.updateAllEpgs as downloadAllEpgs
import app.solvevel.com.domain.models.AppUpdateData
import app.solvevel.com.domain.models.Category
import app.solvevel.com.domain.models.ChannelWithEpg
import app.solvevel.com.domain.models.Epg
import app.solvevel.com.domain.models.SettingModel
import app.solvevel.com.domain.models.StreamError
import app.solvevel.com.domain.repo.Repository
import app.solvevel.com.domain.useCase.UpdateChannelFavoriteStateUseCase
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.koin.core.component.get

class RepositoryImpl(
    gson: Gson,
    pref: PrefManager,
    dao: AppDao,
) : RepositoryImplServices(gson, pref, dao), Repository {

    /**
     * Categories sorted by index and every channel, sorted by number, with its own programmes.
     */
    private class RunTimeCache(val categories: List<CategoryLocalDto>, val channels: List<ChannelWithEpg>)

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Serialises building and swapping the cache, so two first reads do not both query the
     * database.
     */
    private val cacheMutex = Mutex()

    /**
     * Volatile so the unlocked fast path in cache() sees a snapshot written under the lock by
     * another thread.
     */
    @Volatile
    private var cache: RunTimeCache? = null

    private val updateState = MutableStateFlow(pref.appUpdateData.isUpToDate())
    override val appUpdateStateFlow: StateFlow<Boolean> = updateState

    /**
     * Favourite marks toggled from the channel lists go through UpdateChannelFavoriteStateUseCase;
     * the result is not awaited.
     */
    private val onChangeFavorite: (Int, Boolean) -> Unit = { channelId, isFavorite ->
        scope.launch { get<UpdateChannelFavoriteStateUseCase>()(channelId, isFavorite) }
    }

    /**
     * Decrypts with the stored active code only when the envelope says so; otherwise data is
     * already JSON.
     */
    private fun EncryptedResponse.json() = if (is_encrypted) EncryptionManager.decrypt(data) else data

    /**
     * Runs [block] on the IO dispatcher; false when it throws.
     */
    private suspend fun io(block: suspend () -> Unit): Boolean = withContext(Dispatchers.IO) {
        try {
            block()
            true
        } catch (e: Throwable) {
            false
        }
    }

    override fun getAppUpdateState(): AppUpdateData = pref.appUpdateData

    override suspend fun changeAppUpdateState(state: AppUpdateData) {
        pref.appUpdateData = state
        updateState.value = state.isUpToDate()
    }

    /**
     * Locks set on this device are kept for categories that come back.
     */
    override suspend fun updateLocalCategories(): Boolean = io {
        val remote = gson.fromJson<List<CategoryRemoteDto>>(
            retrofitWrapper.instance.loadCategories().json(), CategoriesTypeToken().type
        )
        // Read before the replace, because the replace deletes every row, so a category the
        // backend no longer sends loses its lock with it. Example: locked {2, 5} and downloaded
        // ids 1, 2, 3 give 2 locked, 1 and 3 open.
        val lockedIds = dao.getCategories().filter { it.isLocked }.map { it.id }.toSet()
        dao.replaceCategories(remote.map { it.toLocal(it.id in lockedIds) })
    }

    /**
     * A channel stays a favourite when it was one here or the backend lists it.
     */
    override suspend fun updateLocalChannels(): Boolean = io {
        // Example: local favourites {7} and backend list [9] give {7, 9}; a backend failure leaves
        // {7}.
        val favoriteIds = dao.getChannels().filter { it.isFavorite }.map { it.channelId }.toMutableSet()
        try {
            favoriteIds += gson.fromJson<List<FavoriteId>>(
                retrofitWrapper.instance.loadFavorites().json(), FavoritesTypeToken().type
            ).map { it.id }
        } catch (e: Throwable) {
        }
        dao.replaceChannels(loadLocalChannels().map { it.copy(isFavorite = it.channelId in favoriteIds) })
    }

    /**
     * The import alias reaches the top-level function; an unqualified updateAllEpgs() here would
     * call this member again.
     */
    override suspend fun updateAllEpgs(): Boolean = withContext(Dispatchers.IO) { downloadAllEpgs() }

    override suspend fun updateLocalEpgs(): Boolean = io {
        // Example: a programme from 1700000000 to 1700003600 seconds is stored as 1700000000000 to
        // 1700003600000 ms. Inserts replace rows with the same channel and start; older rows stay.
        loadRemoteEpgs()
            .flatMap { it.toEpg() }
            // seconds to milliseconds
            .map { it.toLocal().copy(start = it.start * 1000, stop = it.stop * 1000) }
            .let { dao.insertEpg(it) }
    }

    /**
     * Unlike the update methods above, failures are thrown to the caller, and the stored settings
     * change only after a successful parse.
     */
    override suspend fun updateLocalSettings() {
        val settings = gson.fromJson<SettingRemoteDto>(
            retrofitWrapper.instance.loadSettings().json(), SettingsTypeToken().type
        )
        pref.settings = gson.toJson(settings)
    }

    /**
     * With nothing stored yet, the default DTO is used, so every field is null except the link,
     * which becomes empty text.
     */
    override suspend fun getSettings(): SettingModel =
        (pref.settings?.let { gson.fromJson<SettingRemoteDto>(it, SettingsTypeToken().type) }
            ?: SettingRemoteDto()).toModel()

    override suspend fun freeCache() {
        cacheMutex.withLock { cache = null }
    }

    override suspend fun initializeCache() {
        // Rebuilds even when a cache exists, which is how updated rows reach the readers.
        cacheMutex.withLock { cache = loadCache() }
    }

    /**
     * Double-checked: the lock is taken only when no cache exists, and the second check stops a
     * waiter from building it again.
     */
    private suspend fun cache(): RunTimeCache =
        cache ?: cacheMutex.withLock { cache ?: loadCache().also { cache = it } }

    private suspend fun loadCache(): RunTimeCache = withContext(Dispatchers.IO) {
        val categories = dao.getCategories().sortedBy { it.index }
        val categoryNames = categories.associate { it.id to it.name }
        // Sorting before grouping keeps each channel's programmes in start order, since groupBy
        // preserves order.
        val epgs = dao.getEpgs().map { it.toEpg() }.sortedBy { it.start }.groupBy { it.channelId }
        // A channel whose category is not stored gets an empty category name. Its programmes are
        // keyed by day of month: one starting at 18:30 on the 5th sits under 5.
        val channels = dao.getChannels().sortedBy { it.number }.map { channel ->
            channel.toChannelWithEpg(
                categoryName = categoryNames[channel.categoryId] ?: "",
                epgs = epgs[channel.channelId].orEmpty().groupBy { getDayOfMonthFromTimestamp(it.start) },
                onChangeFavorite = onChangeFavorite
            )
        }
        RunTimeCache(categories, channels)
    }

    /**
     * Channels of locked categories are dropped; a category missing from the cache counts as
     * locked here.
     */
    private suspend fun unlockedChannels(): List<ChannelWithEpg> {
        val current = cache()
        val unlockedIds = current.categories.filter { !it.isLocked }.map { it.id }.toSet()
        return current.channels.filter { it.categoryId in unlockedIds }
    }

    override suspend fun getCategories(includeLocked: Boolean): List<Category> =
        cache().categories.filter { includeLocked || !it.isLocked }

    /**
     * The cached row is changed in place, since its lock is mutable. No other cached list needs
     * rebuilding, because unlockedChannels reads the lock on every call.
     */
    override suspend fun updateCategory(id: Int, isLocked: Boolean) {
        withContext(Dispatchers.IO) { dao.updateCategoryLock(id, isLocked) }
        cache().categories.firstOrNull { it.id == id }?.isLocked = isLocked
    }

    /**
     * No lock check here, so a locked category's channels are returned too.
     */
    override suspend fun getChannelsByCategory(categoryId: Int): List<ChannelWithEpg> =
        cache().channels.filter { it.categoryId == categoryId }

    override suspend fun getAllChannels(): List<ChannelWithEpg> = unlockedChannels()

    override suspend fun getFavoriteChannels(): List<ChannelWithEpg> =
        unlockedChannels().filter { it.isFavorite }

    override suspend fun getChannelById(channelId: Int): ChannelWithEpg? =
        cache().channels.firstOrNull { it.channelId == channelId }

    override suspend fun getEpgByChannel(channelId: Int): Map<Int, List<Epg>> =
        getChannelById(channelId)?.epg ?: emptyMap()

    /**
     * Stored and cached at once; a failed POST to the backend is ignored.
     */
    override suspend fun updateChannelFavoriteState(channelId: Int, isFavorite: Boolean) {
        withContext(Dispatchers.IO) { dao.updateFavorite(channelId, isFavorite) }
        // When no cache exists nothing is patched; the next build reads the new flag from the
        // database.
        cacheMutex.withLock {
            cache = cache?.let { current ->
                RunTimeCache(current.categories, current.channels.map {
                    if (it.channelId == channelId) it.copy(isFavorite = isFavorite) else it
                })
            }
        }
        try {
            retrofitWrapper.instance.updateFavorite(channelId, isFavorite)
        } catch (e: Throwable) {
        }
    }

    override suspend fun addStreamError(error: StreamError) = withContext(Dispatchers.IO) {
        dao.insertStreamError(StreamErrorLocalDto(reason = error.reason, url = error.url))
    }

    override suspend fun uploadStreamErrors(): Boolean = io {
        val errors = dao.getStreamErrors()
        // An empty table sends nothing and still counts as success.
        if (errors.isNotEmpty()) {
            val body = gson.toJson(errors.map { StreamError(it.reason, it.url) })
                .toRequestBody("application/json".toMediaType())
            retrofitWrapper.instance.uploadErrors(body)
            // Rows are deleted only after the upload returns, and by id, so a failed upload keeps
            // them and errors added meanwhile stay for next time.
            dao.deleteStreamErrors(errors.map { it.id })
        }
    }
}
