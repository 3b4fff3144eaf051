/*
 * Base class for end-to-end app tests under Robolectric. Each instance starts a fresh test
 * backend, points the app at it before the activity starts, and tears both down afterwards.
 * Subclasses call launch() or loginAndLaunch() first, then use the wait helpers, which poll the
 * Compose tree or the main looper until a condition holds. Teardown resets Koin and WorkManager's
 * global instance, so the next test's Application can set them up again.
 */
package app.solvevel.com

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import kotlinx.coroutines.test.StandardTestDispatcher
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.solvevel.com.domain.useCase.LoginUseCase
import androidx.work.impl.WorkManagerImpl
import backend.BackendStub
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the backend stand-in and points the app's hosts at it before the activity is launched as
 * Android launches it.
 */
@OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
abstract class AppTest {
    /**
     * Composition effects run on a StandardTestDispatcher, which queues tasks instead of running
     * them when they are dispatched.
     */
    @get:Rule val compose = createEmptyComposeRule(effectContext = StandardTestDispatcher())
    /**
     * Set up per instance, and JUnit makes a new instance for each test, so backend state never
     * carries from one test to the next.
     */
    val backend = BackendStub().start()
    lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun pointAtBackend() { System.setProperty("xplus.backend", backend.url.removeSuffix("/")) }

    @After fun tearDown() {
        // A test that fails before launching never sets scenario.
        if (::scenario.isInitialized) scenario.close()
        backend.stop()
        // Koin's global context must be stopped, so the next test can start it again.
        stopKoin()
        // Each test has its own Application, so the next one initialises its own WorkManager.
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        WorkManagerImpl.setDelegate(null)
    }

    fun launch() { scenario = ActivityScenario.launch(MainActivity::class.java) }

    /** Logs in with a code this test registered, then launches the app and waits for Home. */
    fun loginAndLaunch(code: String = "CODE-1") {
        backend.registerCode(code)
        // Runs the same use case the login screen uses and blocks until it is done, so the launch
        // finds a stored code.
        runBlocking { GlobalContext.get().get<LoginUseCase>()(code) }
        launch()
        // Long timeout, because the first launch syncs before Home shows.
        waitForText("News One", 60_000)
    }

    /** Waits for [condition], running the main looper's due tasks (coroutines resumed from IO threads, WorkManager) on each try. */
    fun waitFor(timeout: Long = 20_000, condition: () -> Boolean) =
        compose.waitUntil(timeout) { ShadowLooper.idleMainLooper(); condition() }

    /**
     * Unlike waitFor, this doesn't idle the main looper; the substring match lets text inside a
     * longer label count.
     */
    fun waitForText(text: String, timeout: Long = 20_000) =
        compose.waitUntil(timeout) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
}
