/*
 * Checks favourites end to end. Cards are found as nodes with a long-click action; long-pressing
 * them in the Live drawer marks channels, and the test backend's favourites set shows what the app
 * reported. The Favorites screen then plays the marked channels, the D-pad moves between them, and
 * a long Center unmarks one. Played streams are read both from the backend's request log and from
 * the PlayerViews found in the view tree.
 */
package app.solvevel.com

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.media3.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Test

class FavoritesTest : AppTest() {
    /**
     * Only channel cards carry a long-click action here, so counting these nodes tells whether the
     * drawer's list is shown.
     */
    private val hasLongClick = SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick)
    private fun card(title: String) = compose.onNode(hasText(title) and hasLongClick)

    /** Dispatchers.Main work (controllers, player) runs only while the main looper is idled. */
    private fun key(code: Int) = compose.waitForIdle().also { scenario.onActivity {
        it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code)); it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
    } }

    /**
     * Prefix match, so query forms of the stream URL count too.
     */
    private fun played(id: Int) = backend.requests.any { it.startsWith("/stream/$id") }

    /** Taps the player (Home's overlay opens the drawer) and marks the given Live channels. */
    private fun markOnLive(vararg titles: String) {
        compose.onRoot().performTouchInput { click(center) }
        titles.forEach { card(it).performTouchInput { longClick() } }
    }

    /** The media item of every player on screen. */
    private fun playerItems(): List<String?> {
        val items = mutableListOf<String?>()
        fun walk(v: View) {
            // A player with no current item adds null instead of being skipped.
            if (v is PlayerView) items += v.player?.currentMediaItem?.localConfiguration?.uri?.path
            // Depth-first over every child, so players nested at any level are found.
            if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        scenario.onActivity { walk(it.window.decorView) }
        return items
    }

    @Test fun favouritesFromLivePlayOnTheFavouritesScreen() {
        loginAndLaunch()
        markOnLive("World Report", "Business Daily")
        // Exact set equality: both marks must have reached the backend, and nothing else.
        waitFor { backend.favorites == setOf(102, 103) }
        compose.onNodeWithText("Favorites").performClick()
        // Opening the screen starts the first favourite, 102.
        waitFor { played(102) }
        card("World Report").assertExists()
        card("Business Daily").assertExists()
        // Back hides the drawer; Down on the player switches to the next favourite, Center brings
        // the drawer with the favourites back.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
        // No cards left means the drawer is hidden.
        compose.onAllNodes(hasLongClick).assertCountEquals(0)
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        waitFor { played(103) }
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        compose.waitForIdle()
        card("Business Daily").assertExists()
        // A long Center on the other favourite unmarks it, and its release plays nothing.
        key(KeyEvent.KEYCODE_DPAD_UP)
        scenario.onActivity { a -> listOf(0, 1).forEach {
            // The first DOWN has repeat count 0 and no flags; the second has repeat count 1 and
            // FLAG_LONG_PRESS (1 times the flag), which is how a held key is reported.
            a.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, it, 0, 0, 0, it * KeyEvent.FLAG_LONG_PRESS))
        }; a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER)) }
        waitFor { backend.favorites == setOf(103) }
        // Exactly one player, still on 103, so the release neither switched channel nor added a
        // player.
        assertEquals(listOf("/stream/103"), playerItems())
    }

    @Test fun markSurvivesRestartAndUnmarkingEmptiesFavourites() {
        loginAndLaunch()
        markOnLive("World Report")
        waitFor { backend.favorites == setOf(102) }
        // Relaunching without logging in again relies on the stored code.
        scenario.close()
        launch()
        waitForText("News One", 60_000)
        compose.onRoot().performTouchInput { click(center) }
        compose.onNodeWithText("Favorites").performClick()
        waitFor { played(102) }
        card("World Report").performTouchInput { longClick() }
        waitFor { backend.favorites.isEmpty() }
        // Unmarking the only favourite empties the list on screen.
        compose.onAllNodes(hasLongClick).assertCountEquals(0)
        // Opened again with no favourites: no list and nothing plays.
        compose.onNodeWithText("Live").performClick()
        compose.onNodeWithText("Favorites").performClick()
        compose.waitForIdle()
        compose.onAllNodes(hasLongClick).assertCountEquals(0)
        // One player with no media item: the screen kept its player but loaded nothing.
        assertEquals(listOf<String?>(null), playerItems())
    }
}
