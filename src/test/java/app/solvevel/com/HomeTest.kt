/*
 * Tests Home playback: the start, D-pad channel switching, restoring the last channel after a
 * restart, the ways to open the drawer, and handling of a stream the test backend refuses. Streams
 * are counted from the backend's request log, and the info bar is checked against the backend's
 * rotating programme titles and hour-aligned times. The broken-channel tests reach the player
 * through the view tree, count its errors with a listener, and move the main looper's clock by
 * hand to step through retry delays.
 */
package app.solvevel.com

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import app.solvevel.com.common.utils.convertTimestampToDateTime
import app.solvevel.com.data.local.AppDao
import app.solvevel.com.domain.models.UiLastSavedData
import app.solvevel.com.domain.useCase.AccessUiLastSavedDataUseCase
import app.solvevel.com.domain.useCase.LoginUseCase
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class HomeTest : AppTest() {
    /** The stand-in's programme titles: channel id's programme of epoch hour h is titles[(h + id) % 10]. */
    private val titles = listOf("Morning Show", "Headlines", "Match Highlights", "Feature Film", "Documentary",
        "Cartoons", "Talk Show", "Weather", "Late Movie", "Quiz Night")

    /**
     * Presses [code]. With nothing focused a TV's view root first hands focus to the window's default
     * view on a D-pad press; Robolectric's key injection skips the view root, so that step is done here.
     */
    private fun key(code: Int) = scenario.onActivity {
        // The chained also waits for idle between the focus step and the key dispatch, so the
        // restored focus is in place first.
        if (it.window.decorView.findFocus() == null) it.window.decorView.restoreDefaultFocus()
    }.also { compose.waitForIdle() }.onActivity {
        it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code)); it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
    }
    /**
     * Matches any node with exactly this text, clickable or not.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun streamRequests(id: Int) = backend.requests.count { it == "/stream/$id" }
    /**
     * Reads the stored stream errors straight from the DAO, off the main thread.
     */
    private fun storedErrors() = runBlocking(Dispatchers.IO) { GlobalContext.get().get<AppDao>().getStreamErrors() }

    /** Number, name, category, and the programme now and next with their start and stop times. */
    private fun waitForInfoBar(id: Int, number: String, name: String, category: String) {
        waitFor { shown(name) && shown(number) && shown(category) }
        // Whole hours since the epoch.
        val hour = System.currentTimeMillis() / 3_600_000
        // The previous hour is accepted too, in case an hour boundary passes between render and
        // check. For id 101 and an hour h where (h + 101) % 10 is 1, the titles are Headlines now
        // and Match Highlights next; the times of h, h+1 and h+2 are the current programme's
        // start, the shared boundary and the next programme's stop.
        assertTrue("now/next of $name", shown("Playing now") && shown("Next") && (hour - 1..hour).any { h ->
            shown(titles[((h + id) % 10).toInt()]) && shown(titles[((h + 1 + id) % 10).toInt()]) &&
                (h..h + 2).all { shown(convertTimestampToDateTime(it * 3_600_000)) }
        })
    }

    @Test fun homePlaysSwitchesAndRestoresTheLastChannel() {
        loginAndLaunch()
        // The info bar shows on start and hides itself within 10 s.
        waitFor { streamRequests(101) > 0 }
        waitForInfoBar(101, "1", "News One", "News")
        waitFor(10_000) { !shown("News One") }

        key(KeyEvent.KEYCODE_DPAD_DOWN)
        waitFor { streamRequests(102) > 0 }
        waitForInfoBar(102, "2", "World Report", "News")
        key(KeyEvent.KEYCODE_DPAD_UP)
        // Greater than 1, because 101 was requested once at start; every switch makes a new stream
        // request.
        waitFor { streamRequests(101) > 1 }
        waitForInfoBar(101, "1", "News One", "News")
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        waitFor { streamRequests(102) > 1 }
        waitForInfoBar(102, "2", "World Report", "News")

        // Recorded to show that the relaunch doesn't touch 101.
        val firstChannelPlays = streamRequests(101)
        scenario.close()
        launch()
        // 102 had two requests before, so a third shows the relaunch resumed it.
        waitFor(60_000) { streamRequests(102) > 2 }
        waitForInfoBar(102, "2", "World Report", "News")
        assertEquals(firstChannelPlays, streamRequests(101))
    }

    @Test fun centerLeftAndTapOpenTheDrawer() {
        loginAndLaunch()
        // Center, Left and a tap on Home's click target each open the drawer, and Back closes it
        // before the next way is tried.
        for (open in listOf({ key(KeyEvent.KEYCODE_DPAD_CENTER) }, { key(KeyEvent.KEYCODE_DPAD_LEFT) },
                { compose.onNode(hasClickAction()).performClick() })) {
            open()
            waitFor(10_000) { shown("Live") }
            key(KeyEvent.KEYCODE_BACK)
            waitFor(10_000) { !shown("Live") }
        }
    }

    /**
     * Lives on the test instance, so it starts at 0 in each test.
     */
    private var failures = 0

    /** Starts on the stand-in's broken channel and waits for its first failure, counted in [failures]. */
    private fun startOnBrokenChannel(): Player {
        backend.registerCode("CODE-1")
        val koin = GlobalContext.get()
        runBlocking { koin.get<LoginUseCase>()("CODE-1") }
        // Saved before launch, so the app starts on channel 112 instead of the first channel.
        koin.get<AccessUiLastSavedDataUseCase>()(UiLastSavedData(4, 112, 0, 2, "112"))
        launch()
        waitForText("Broken Channel", 60_000)

        lateinit var player: Player
        scenario.onActivity { activity ->
            fun find(v: View): PlayerView? = v as? PlayerView
                ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
            // Fails the test at once if no PlayerView or no player is found.
            player = find(activity.window.decorView)!!.player!!
            // Counts an error already present before the listener is attached, so an early first
            // failure isn't lost.
            if (player.playerError != null) failures++
            player.addListener(object : Player.Listener {
                override fun onPlayerError(error: PlaybackException) { failures++ }
            })
        }
        // Retries wait 10 s on the main looper, so its clock is moved on while waiting.
        compose.waitUntil(60_000) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); failures == 1 }
        return player
    }

    @Test fun refusedStreamIsRecordedOnceRetriedThriceThenUploadedOnStop() {
        val player = startOnBrokenChannel()
        // Nine seconds after the first failure the player is still idle; one more second, 10 in
        // all, and it is buffering again for the retry.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS)
        assertEquals(Player.STATE_IDLE, player.playbackState)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(Player.STATE_BUFFERING, player.playbackState)
        // Four failures are the first one plus three retries; playWhenReady turns false when the
        // app gives up.
        compose.waitUntil(60_000) { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); failures == 4 && !player.playWhenReady }
        val requests = streamRequests(112)
        // Thirty more seconds bring no failure and no stream request, so the retries have stopped.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS)
        compose.waitForIdle()
        assertEquals(4, failures)
        assertEquals(requests, streamRequests(112))
        // single() also checks that four failures left only one stored record.
        val stored = storedErrors().single()
        assertTrue(stored.reason, "Response code: 404" in stored.reason)
        assertTrue(stored.url.endsWith("112"))

        // Moving to CREATED stops the activity, which starts the upload of the stored errors.
        scenario.moveToState(Lifecycle.State.CREATED)
        // Both must hold: the report arrived, and the local store was emptied.
        waitFor(30_000) { backend.errorReports.isNotEmpty() && storedErrors().isEmpty() }
        // The body is a JSON array with one object, whose reason and url match the stored record.
        val report = JsonParser.parseString(backend.errorReports.single()).asJsonArray.single().asJsonObject
        assertEquals(stored.reason, report["reason"].asString)
        assertEquals(stored.url, report["url"].asString)
        // Launching on the saved channel never played channel 101.
        assertFalse(streamRequests(101) > 0)
    }

    /** A channel picked while the failed one's retry waits gets its own report and its own three retries. */
    @Test fun channelPickedWhileARetryWaitsKeepsItsOwnReportAndRetries() {
        val player = startOnBrokenChannel()
        // With the backend stopped, the next channel fails too.
        backend.stop()
        // Up during 112's retry wait switches to 111, as the stored URLs below show.
        key(KeyEvent.KEYCODE_DPAD_UP)
        compose.waitUntil(60_000) { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); failures > 1 && !player.playWhenReady }
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS)
        // Five failures: 112's first, plus 111's first and its three retries; 112's waiting retry
        // added none.
        assertEquals(5, failures)
        assertEquals(listOf("111", "112"), storedErrors().map { it.url.takeLast(3) }.sorted())
    }
}
