/*
 * Tests the app's start-up behaviour. It checks the renewal notice that remote config can show in
 * place of the app for listed hosts, and the exit confirmation on back. It also checks the
 * no-internet badge, which follows the connectivity state. Remote config is set through the shared
 * FirebaseRemoteConfig.values map before launch and cleared after each test. The badge is found by
 * drawing the window and looking for its colour in pixels.
 */
package app.solvevel.com

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.view.KeyEvent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.solvevel.com.domain.useCase.LoginUseCase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

class StartTest : AppTest() {
    /**
     * The map is shared, so a value one test sets would otherwise reach the next.
     */
    @After fun clearRemoteConfig() = FirebaseRemoteConfig.values.clear()

    private fun gone(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    @Test fun renewalNoticeReplacesTheAppOnlyForAListedHost() {
        backend.registerCode("CODE-1")
        runBlocking { GlobalContext.get().get<LoginUseCase>()("CODE-1") } // stores host "host-1"
        fun renewList(host: String) = FirebaseRemoteConfig.values.put("renewlist",
            """{"status":true,"testList":["$host"],"qrCode":{"image":"${backend.url}logo/101.png"},"welcome":"Time to renew"}""")
        renewList("host-2")
        launch()
        waitForText("Please wait")
        compose.waitForIdle()
        // The stored host is "host-1" and only "host-2" is listed, so start-up goes on and the
        // notice never shows.
        assertTrue(gone("Time to renew"))
        // Closed so that the next launch starts a new activity, which reads the changed config.
        scenario.close()

        renewList("host-1")
        launch()
        waitForText("Time to renew")
        compose.waitUntil(20_000) { "/logo/101.png" in backend.requests } // the QR image, through Coil
        assertTrue(gone("Please wait"))
    }

    @Test fun backAsksBeforeExitAndConfirmFinishes() {
        launch()
        waitForText("Login")
        lateinit var activity: MainActivity
        scenario.onActivity { activity = it }
        // Read from resources, so the test follows the string resource.
        val question = activity.getString(R.string.are_you_sure_u_want_to_exit)
        fun back() = scenario.onActivity {
            it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        }
        back()
        waitForText(question)
        compose.onNodeWithText("Cancel").performClick()
        compose.waitUntil { gone(question) }
        // Cancel closes the question and leaves the activity running.
        assertFalse(activity.isFinishing)
        back()
        waitForText(question)
        compose.onNodeWithText("Confirm").performClick()
        compose.waitUntil { activity.isFinishing }
    }

    /**
     * Native graphics so that drawing the window produces real pixels for badge() to inspect.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun noInternetBadgeFollowsTheNetwork() {
        launch()
        waitForText("Login")
        /** Whether the orange no_internet placeholder is drawn in the top-right corner. */
        fun badge(): Boolean {
            var found = false
            scenario.onActivity {
                val view = it.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                // Scans the 60 by 60 pixel top-right corner for an exact match of the badge's
                // colour.
                found = (view.width - 60 until view.width).any { x -> (0 until 60).any { y -> bitmap.getPixel(x, y) == 0xFFF57C00.toInt() } }
            }
            return found
        }
        val manager = ApplicationProvider.getApplicationContext<XplusApp>().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Kept so the same network object can be reported as lost and then as available again.
        val network = manager.activeNetwork!!
        fun change(online: Boolean) = scenario.onActivity {
            shadowOf(manager).setDefaultNetworkActive(online)
            // Sets the shadow's state, then calls every registered callback, as the system does
            // when the network changes.
            shadowOf(manager).networkCallbacks.toList().forEach { if (online) it.onAvailable(network) else it.onLost(network) }
        }
        compose.waitForIdle()
        assertFalse(badge())
        change(online = false)
        compose.waitUntil { badge() }
        change(online = true)
        compose.waitUntil { !badge() }
    }
}
