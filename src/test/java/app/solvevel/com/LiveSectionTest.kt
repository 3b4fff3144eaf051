/*
 * Drives the drawer's Live section and catch-up through Compose semantics. Categories and channels
 * are picked by their clickable text, the EPG list is found as a scrollable node whose rows
 * contain two spaces, and the test backend's request log shows which streams and logos were
 * fetched. Programme texts are rebuilt the way the list should show them, from the backend's ten
 * rotating titles and hour-aligned start times in the device's locale. The first test checks
 * listing and browsing without playing; the second plays past programmes as catch-up and checks
 * that Back returns to the live channel.
 */
package app.solvevel.com

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.pressKey
import androidx.lifecycle.Lifecycle
import androidx.media3.ui.PlayerView
import app.solvevel.com.common.utils.getDayOfMonthFromTimestamp
import app.solvevel.com.domain.useCase.AccessColumnTypeUseCase
import app.solvevel.com.domain.useCase.AccessLiteModeState
import app.solvevel.com.domain.useCase.LoginUseCase
import app.solvevel.com.domain.useCase.UpdateAllAppDataUseCase
import app.solvevel.com.domain.useCase.UpdateCategoryUseCase
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.shadows.ShadowLooper

/** The drawer's Live section and catch-up from its EPG list. */
@OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
class LiveSectionTest : AppTest() {
    /**
     * One hour in milliseconds.
     */
    private val hour = 3_600_000L
    private val titles = ("Morning Show,Headlines,Match Highlights,Feature Film,Documentary,Cartoons,Talk Show," +
        "Weather,Late Movie,Quiz Night").split(",")
    /**
     * Uses the default locale and time zone, matching how the list's times and day tabs should
     * read on this device.
     */
    private val time = SimpleDateFormat("HH:mm", Locale.getDefault())
    /**
     * Day tabs show the weekday and the day of the month on two lines.
     */
    private val day = SimpleDateFormat("EEE\ndd", Locale.getDefault())

    /** The stand-in's programme of [channel] starting at epoch hour [h], as the EPG list shows it. */
    private fun programme(channel: Int, h: Long) = time.format(h * hour) + "  " + titles[((h + channel) % 10).toInt()]

    /** The first programme the stand-in serves for the day [daysBack] days ago. */
    private fun firstHourOfDay(daysBack: Int): Long {
        val now = System.currentTimeMillis() / hour
        val target = getDayOfMonthFromTimestamp(System.currentTimeMillis() - daysBack * 24 * hour)
        // Searches the 144 hours starting 72 before now; the first hour whose day of month matches
        // is the first hour of that day, as getDayOfMonthFromTimestamp divides days.
        return (now - 72 until now + 72).first { getDayOfMonthFromTimestamp(it * hour) == target }
    }

    /** Waits for the EPG list, then scrolls it to [text]. */
    private fun waitForProgramme(text: String) {
        // A scrollable node with a child holding two spaces, the separator used in programme rows.
        val list = hasScrollToIndexAction() and hasAnyChild(hasText("  ", substring = true))
        compose.waitUntil(20_000) { compose.onAllNodes(list).fetchSemanticsNodes().isNotEmpty() }
        // Starts from index 0, then scrolls until the row is laid out.
        compose.onNode(list).performScrollToIndex(0).performScrollToNode(hasText(text))
    }

    private fun openDrawer() {
        // A click on the root reaches Home's tap target and opens the drawer.
        compose.onRoot().performClick()
        waitForText("TODOS CANAIS")
    }

    private fun pick(text: String) = compose.onAllNodes(hasText(text) and hasClickAction()).onFirst().performClick()

    /** The channel list's header: the category's name and its channel count (plain texts). */
    private fun header(name: String, count: String) = listOf(name, count).forEach {
        // Exactly one non-clickable node per text, so the header is found rather than the
        // clickable category entry of the same name.
        assertEquals(1, compose.onAllNodes(hasText(it) and !hasClickAction()).fetchSemanticsNodes().size)
    }

    /** Waits until the stand-in has seen [request] last among streams, or at all (collectors run on the main looper). */
    private fun waitForRequest(request: String, last: Boolean = true) = compose.waitUntil(20_000) {
        // Idles the main looper on each poll, so the collectors that start requests get to run.
        ShadowLooper.idleMainLooper()
        // With last, the newest stream request must equal the request exactly, query included;
        // otherwise any earlier request counts.
        if (last) backend.requests.lastOrNull { it.startsWith("/stream/") } == request else request in backend.requests
    }

    private fun playerView(): PlayerView {
        lateinit var found: PlayerView
        // If there are several players, the last one in the walk wins.
        fun search(v: View) { if (v is PlayerView) found = v else if (v is ViewGroup) (0 until v.childCount).forEach { search(v.getChildAt(it)) } }
        scenario.onActivity { search(it.window.decorView) }
        return found
    }

    @Test fun liveSectionListsCategoriesChannelsAndProgrammesByDay() {
        backend.registerCode("CODE-1")
        val koin = GlobalContext.get()
        // Logs in, syncs all data and locks category 2 before launch; the checks below expect no
        // Sports entry and nine channels in the remaining categories.
        runBlocking {
            koin.get<LoginUseCase>()("CODE-1")
            koin.get<UpdateAllAppDataUseCase>()()
            koin.get<UpdateCategoryUseCase>()(2, true)
        }
        launch()
        waitForText("News One", 60_000)
        openDrawer()
        // With nothing watched yet, the list is the all-channels entry's, headed by its name and count.
        waitForText("Cartoon Time")
        // The count is the number of channels across the unlocked categories.
        header("TODOS CANAIS", "9")
        listOf("News", "Movies", "Kids").forEach { compose.onAllNodes(hasText(it) and hasClickAction()).onFirst().assertExists() }
        assertEquals(0, compose.onAllNodesWithText("Sports").fetchSemanticsNodes().size)

        // The all-channels entry lists every channel of the unlocked categories.
        pick("TODOS CANAIS")
        waitForText("Cartoon Time")
        header("TODOS CANAIS", "9")

        pick("Movies")
        waitForText("Action Movies")
        header("Movies", "3")
        // A card whose channel has a programme running now shows the EPG icon.
        compose.onAllNodes(hasClickAction() and hasAnyAncestor(hasText("Action Movies") and hasClickAction())).assertCountEquals(1)
        assertEquals(0, compose.onAllNodesWithText("Cartoon Time").fetchSemanticsNodes().size)

        // Logos load here because lite mode is off in this test.
        waitForRequest("/logo/108.png", last = false)
        pick("Action Movies")
        waitForRequest("/stream/108")

        // Right on a channel shows its programmes for today, the running one marked.
        val now = System.currentTimeMillis() / hour
        // The running programme is prefixed with a black circle and a space.
        waitForProgramme("\u25CF " + programme(108, now))
        compose.onAllNodes(hasText("Cinema Classic") and hasClickAction()).onFirst().apply {
            // Focusing another card and pressing Right switches the list to 107's programmes
            // without playing 107.
            performSemanticsAction(SemanticsActions.RequestFocus)
            performKeyInput { pressKey(Key.DirectionRight) }
        }
        waitForProgramme("\u25CF " + programme(107, now))
        assertEquals(false, "/stream/107" in backend.requests)

        // Another day lists that day's programmes, none of them running.
        compose.onNodeWithText(day.format(System.currentTimeMillis() - 24 * hour)).performClick()
        waitForProgramme(programme(107, firstHourOfDay(1)))
        // No row of a past day carries the running marker.
        assertEquals(0, compose.onAllNodesWithText("\u25CF", substring = true).fetchSemanticsNodes().size)

        // Back with the drawer open hides it.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // The text is gone from the tree once the drawer hides.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("TODOS CANAIS").fetchSemanticsNodes().isEmpty() }
    }

    @Test fun pastProgrammePlaysAsCatchUpAndBackReturnsToTheLiveChannel() {
        // Both are set before login and launch, so the app starts with these settings; the missing
        // logo request below checks lite mode.
        GlobalContext.get().get<AccessColumnTypeUseCase>()(true)
        GlobalContext.get().get<AccessLiteModeState>()(true)
        loginAndLaunch()
        openDrawer()
        pick("News One")
        compose.onNodeWithText(day.format(System.currentTimeMillis() - 24 * hour)).performClick()
        val h = firstHourOfDay(1)
        waitForText(programme(101, h))

        pick(programme(101, h))
        // Catch-up asks for the same stream with the programme's bounds in epoch seconds: for h =
        // 500000, utc=1800000000 and lutc=1800003600.
        waitForRequest("/stream/101?utc=${h * 3600}&lutc=${(h + 1) * 3600}")
        // Leaving the app pauses the catch-up.
        scenario.moveToState(Lifecycle.State.STARTED)
        assertEquals(false, playerView().player!!.playWhenReady)
        scenario.moveToState(Lifecycle.State.RESUMED)
        // The player's own controls instead of the info bar; the drawer is hidden.
        assertEquals(true, playerView().useController)
        assertEquals(0, compose.onAllNodesWithText("News One", substring = true).fetchSemanticsNodes().size)

        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // An exact last request with no query means live 101 again.
        waitForRequest("/stream/101")
        waitForText("News One")
        assertEquals(false, playerView().useController)
        // Lite mode: the channel cards load no logos (the info bar still shows the playing one's).
        assertEquals(false, "/logo/102.png" in backend.requests)

        // Catch-up of a channel in another category than the live one: Back still returns to it.
        openDrawer()
        // Movies is a different category from News, where 101 is listed.
        pick("Movies")
        waitForText("Cinema Classic")
        compose.onAllNodes(hasText("Cinema Classic") and hasClickAction()).onFirst().apply {
            performSemanticsAction(SemanticsActions.RequestFocus)
            performKeyInput { pressKey(Key.DirectionRight) }
        }
        compose.onNodeWithText(day.format(System.currentTimeMillis() - 24 * hour)).performClick()
        waitForText(programme(107, h))
        pick(programme(107, h))
        // The same catch-up form, for 107 and the same hour h.
        waitForRequest("/stream/107?utc=${h * 3600}&lutc=${(h + 1) * 3600}")
        compose.waitForIdle()
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // Back goes to live 101, not to 107's live stream, even though the drawer showed Movies.
        waitForRequest("/stream/101")
    }
}
