/*
 * Tests the channel search screen through Compose semantics. Each test logs in, opens Search from
 * the menu that a tap on the screen brings up, types into the one node that accepts text and waits
 * until the number of result cards is right. A pick is proven on the backend side, by a request
 * for the channel's stream. A long press is proven by the backend's favourites set. The second
 * test also returns from the player through the drawer and expects the earlier results to be
 * listed again, exactly once.
 */
package app.solvevel.com

import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import org.junit.Test

class SearchTest : AppTest() {
    /** A result card: long-clickable like the text field, but takes no text. */
    private val result = SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick) and !hasSetTextAction()

    /** Dispatchers.Main work (the player's collector) runs only while the main looper is idled. */
    /** Types [query] and waits until exactly the channels titled [titles] are listed. */
    private fun search(query: String, vararg titles: String) {
        // Replacement, not typing, so queries never pile up: after "7" then "zzz" the field holds
        // "zzz", not "7zzz".
        compose.onNode(hasSetTextAction()).performTextReplacement(query)
        // Counting first means a call with no titles, like search("zzz"), passes only once every
        // card is gone.
        waitFor { compose.onAllNodes(result).fetchSemanticsNodes().size == titles.size }
        titles.forEach { compose.onNode(hasText(it) and result).assertExists() }
    }

    private fun openSearch() {
        loginAndLaunch()
        // A tap at the root's center brings up the menu that holds the Search item.
        compose.onRoot().performTouchInput { click(center) }
        compose.onNodeWithText("Search").performClick()
    }

    @Test fun typedTitlePartListsItsChannelAndPickingItPlaysIt() {
        openSearch()
        search("report", "World Report")
        compose.onNode(hasText("World Report") and result).performClick()
        waitFor { backend.requests.any { it.startsWith("/stream/102") } }
    }

    @Test fun numberFindsItsChannelLongPressMarksItAndTheDrawerLeadsBack() {
        openSearch()
        // The same query is run again after one with no matches, so the results must come back
        // after being emptied.
        search("7", "Cinema Classic")
        search("zzz")
        search("7", "Cinema Classic")
        val card = compose.onNode(hasText("Cinema Classic") and result)
        card.performTouchInput { longClick() }
        // Exactly {107} shows that the long press marked this one channel and nothing else.
        waitFor { backend.favorites == setOf(107) }
        card.performClick()
        waitFor { backend.requests.any { it.startsWith("/stream/107") } }
        // Center on the player opens the drawer; its Search item returns to the results.
        compose.waitForIdle()
        // The player takes the press as key events, so a full down and up pair is sent to the
        // activity, as a remote would send it.
        scenario.onActivity {
            it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
            it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
        }
        compose.onNodeWithText("Search").performClick()
        // Back at the results, the card must be listed once, not duplicated.
        compose.onAllNodes(hasText("Cinema Classic") and result).assertCountEquals(1)
    }
}
