/*
 * Tests the login screen: a typed code the test backend first refuses and then accepts, a stored
 * code that skips login, an empty code, and codes returned through the QR scanner's activity
 * result. Toasts are read through Robolectric's ShadowToast, and stored login data through
 * PrefManager from Koin.
 */
package app.solvevel.com

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasSetTextAction
import app.solvevel.com.data.local.preferences.PrefManager
import com.google.zxing.client.android.Intents
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {
    // The condition idles the app (the toast comes from the main looper), then reads the toast.
    private fun waitForToast(text: String) = compose.waitUntil(20_000) { compose.waitForIdle(); ShadowToast.getTextOfLatestToast() == text }

    /** A typed code the backend refuses, then a registered one, which leads through sync to Home. */
    @Test fun typedCodeRetriedAfterRefusalLogsInAndSyncs() {
        // Registered before launch; with no stored code, the app opens on Login.
        backend.registerCode("CODE-1")
        launch()
        waitForText("Login")
        // The only text field is the one node with a set-text action.
        compose.onNode(hasSetTextAction()).performTextInput("WRONG")
        compose.onNodeWithText("Login").performClick()
        waitForToast("Invalid active code")
        // Replaces WRONG instead of appending to it.
        compose.onNode(hasSetTextAction()).performTextReplacement("CODE-1")
        compose.onNodeWithText("Login").performClick()
        waitForText("News One", 60_000)
        // A stream request shows that sync finished and Home started playing.
        compose.waitUntil(20_000) { backend.requests.any { it.startsWith("/stream/") } }
    }

    @Test fun storedCodeSkipsLogin() {
        // loginAndLaunch stores the code before launch and waits for Home, so reaching Home
        // without the login screen is the whole check.
        loginAndLaunch()
    }

    /** Empty and refused codes stay on the login screen; a scanned registered code logs in. */
    @Test fun loginScreenRejectsBadCodesAndTakesAScannedOne() {
        launch()
        waitForText("Login")
        val pref = GlobalContext.get().get<PrefManager>()
        compose.onNodeWithText("Login").performClick()
        waitForToast("Active code can't be empty")
        // The button stays usable after an empty code.
        compose.onNodeWithText("Login").performClick()
        // A second toast shows that a second click with an empty code was handled too.
        compose.waitUntil(20_000) { compose.waitForIdle(); ShadowToast.shownToastCount() == 2 }

        /** Clicks the QR icon and answers the scanner's intent as Android would. */
        fun scan(code: String) {
            // The QR icon is the one clickable node that is neither the text field nor the Login
            // button.
            compose.onNode(hasClickAction() and !hasSetTextAction() and !hasText("Login")).performClick()
            compose.waitForIdle()
            scenario.onActivity {
                // Robolectric records the activity started for a result; the reply carries the
                // scanned text and its format in the scanner's extras.
                val started = shadowOf(it).nextStartedActivityForResult.intent
                val data = Intent().putExtra(Intents.Scan.RESULT, code).putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE")
                shadowOf(it).receiveResult(started, Activity.RESULT_OK, data)
            }
        }
        scan("NOT-REGISTERED")
        waitForToast("Invalid active code")
        // A refused code leaves no active code and no player link data, whose getter throws when
        // the data is absent.
        assertNull(pref.activeCode)
        assertTrue(runCatching { pref.getMediaPLayerLinkData() }.isFailure)
        compose.onNodeWithText("Login").assertExists()

        backend.registerCode("CODE-2")
        scan("CODE-2")
        // The sync screen appears once the code is accepted.
        waitForText("Please wait")
        assertEquals("CODE-2", pref.activeCode)
        // The host key comes from the backend's answer for the code.
        assertEquals("host-1", pref.getMediaPLayerLinkData().hostKey)
    }
}
