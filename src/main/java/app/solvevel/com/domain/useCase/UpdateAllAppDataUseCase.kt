/*
 * Refreshes local categories, channels and EPG data through the repository, then records the
 * per-part results as the app update state. invoke skips parts already marked updated, while
 * forceUpdate refetches all three concurrently. Both rebuild the repository cache before saving
 * the new state.
 */
package app.solvevel.com.domain.useCase

import app.solvevel.com.domain.models.AppUpdateData
import app.solvevel.com.domain.repo.Repository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import org.koin.core.annotation.Factory

@Factory
class UpdateAllAppDataUseCase(private val repository: Repository) {

    fun isAppNeedUpdate(): AppUpdateData { return repository.getAppUpdateState() }

    suspend operator fun invoke(): Boolean {
        val appUpdateState = repository.getAppUpdateState()
        // When the stored state is already up to date, returns true without touching the IO
        // dispatcher or the repository data.
        if(appUpdateState.isUpToDate()) return true

        return withContext(Dispatchers.IO) {
            val appNeedUpdate = isAppNeedUpdate()
            // Categories, channels and EPG run one after another
            val defCategoryUpdateState = async { if(appNeedUpdate.isCategoriesUpdated()) true else repository.updateLocalCategories() }
            defCategoryUpdateState.await()
            val defChannelUpdateState = async { if(appNeedUpdate.isChannelsUpdated()) true else repository.updateLocalChannels() }
            defChannelUpdateState.await()
            val defEpgUpdateState = async { if(appNeedUpdate.isEpgsUpdated()) true else repository.updateAllEpgs() }
            defEpgUpdateState.await()

            // The three results are passed to copy by position, so their order must match the
            // corresponding constructor parameters of AppUpdateData.
            val updateState = appUpdateState.copy(defCategoryUpdateState.await(),
                defChannelUpdateState.await(), defEpgUpdateState.await())

            // The cache is rebuilt only after all three updates have finished, so it reflects the
            // newly written data.
            repository.freeCache()
            repository.initializeCache()
            repository.changeAppUpdateState(updateState)
            return@withContext updateState.isUpToDate()
        }
    }

    suspend fun forceUpdate() {
        repository.freeCache()

        withContext(Dispatchers.IO) {
            // A failed settings update does not stop the data update
            try { repository.updateLocalSettings() } catch (exception: Throwable) {}

            // These run concurrently in the withContext scope, so if one throws, the others are
            // cancelled and the exception leaves forceUpdate.
            val defCategoryUpdateState = async { repository.updateLocalCategories() }
            val defChannelUpdateState = async { repository.updateLocalChannels() }
            val defEpgUpdateState = async { repository.updateLocalEpgs() }

            val updateState = isAppNeedUpdate().copy(
                defCategoryUpdateState.await(),
                defChannelUpdateState.await(),
                defEpgUpdateState.await()
            )
            repository.initializeCache()
            repository.changeAppUpdateState(updateState)
            return@withContext updateState.isUpToDate()
        }
    }
}
