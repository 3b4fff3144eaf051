/*
 * Calls the sync use case directly, without UI. It checks what ends up in AppDao, the up-to-date
 * state in PrefManager, and which requests reached the backend. Every test logs in with a
 * registered code first.
 */
package app.solvevel.com

import app.solvevel.com.data.local.AppDao
import app.solvevel.com.data.local.preferences.PrefManager
import app.solvevel.com.domain.useCase.LoginUseCase
import app.solvevel.com.domain.useCase.UpdateAllAppDataUseCase
import backend.BackendStub
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext

/** Sync at the data level: UpdateAllAppDataUseCase against the backend stand-in. */
class SyncTest : AppTest() {
    /**
     * Getters, so each use resolves from the Koin container that is current.
     */
    private val koin get() = GlobalContext.get()
    private val dao get() = koin.get<AppDao>()
    private val pref get() = koin.get<PrefManager>()

    /**
     * Runs on the IO dispatcher, so the login's network and database work stays off the main
     * thread.
     */
    private fun login() = runBlocking(Dispatchers.IO) {
        backend.registerCode("CODE-1")
        assertTrue(koin.get<LoginUseCase>()("CODE-1").success == true)
    }

    @Test fun syncStoresEveryPartOnceAndThenReturnsAtOnce() = runBlocking(Dispatchers.IO) {
        login()
        val update = koin.get<UpdateAllAppDataUseCase>()
        assertTrue(update())
        // Counts match what the backend serves: 4 categories and 12 channels.
        assertEquals(4, dao.getCategories().size)
        assertEquals(12, dao.getChannels().size)
        // The EPG comes from the encrypted payload: each programme decrypted and scaled to ms.
        assertTrue(backend.requests.any { it.startsWith("/allepg-mob.json") })
        val now = System.currentTimeMillis()
        // Times are in milliseconds, so a programme of channel 101 must cover the current time.
        assertTrue(dao.getEpgs().any { it.channelId == 101 && it.start <= now && now < it.stop })
        assertTrue(pref.appUpdateData.isUpToDate())

        val requests = backend.requests.size
        assertTrue(update())
        // With everything up to date, a second update returns true without sending a single
        // request.
        assertEquals(requests, backend.requests.size)
        // A forced update fetches again although everything is up to date.
        update.forceUpdate()
        assertTrue(backend.requests.drop(requests).any { it.startsWith("/api/channels") })
    }

    @Test fun failedPartLeavesStateOutOfDateAndForceUpdateFetchesAllAgain() = runBlocking(Dispatchers.IO) {
        login()
        val port = backend.url.substringAfterLast(':').trim('/').toInt()
        backend.stop()
        val update = koin.get<UpdateAllAppDataUseCase>()
        assertFalse(update())
        // With the backend down, the update fails, nothing counts as up to date and no channel is
        // stored.
        assertFalse(pref.appUpdateData.isUpToDate())
        assertTrue(dao.getChannels().isEmpty())

        // A new instance on the same port, so the URLs saved at login still reach it; it knows no
        // codes, so the code is registered again.
        val restarted = BackendStub(port).start().apply { registerCode("CODE-1") }
        try {
            update.forceUpdate()
            // Every part is fetched again, including the full EPG file.
            listOf("/api/settings", "/api/categories", "/api/channels", "/epg/allepg.json").forEach { path ->
                assertTrue(path, restarted.requests.any { it.startsWith(path) })
            }
            assertTrue(pref.appUpdateData.isUpToDate())
            assertEquals(12, dao.getChannels().size)
        } finally {
            restarted.stop()
        }
    }
}
