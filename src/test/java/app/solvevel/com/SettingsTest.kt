/*
 * Tests the Settings screen end to end under Robolectric. It covers the password dialogs and the
 * category locks they guard, the information tiles and their dialogs, the password validation
 * rules in SettingsViewModel, and the Lite mode and Auto sync switches. Screens are reached
 * through the drawer and left with back presses, and each step waits for a text to appear or
 * vanish before the next one. Tiles are pressed through their semantic click action. Password
 * dialogs are driven by submitDialog, which works around Compose never going idle while such a
 * dialog shows. Results are read from toasts, from LegacyPrefHelper and PrefManager in Koin, and
 * from the backend's request log.
 */
package app.solvevel.com

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import app.solvevel.com.data.local.preferences.LegacyPrefHelper
import app.solvevel.com.data.local.preferences.PrefManager
import app.solvevel.com.ui.navigation.NavigationViewModel
import app.solvevel.com.ui.settings.SettingsViewModel
import app.solvevel.com.ui.settings.ValidationResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

class SettingsTest : AppTest() {
    /**
     * A getter, not a stored value, so every read asks the Koin container that is current at that
     * moment.
     */
    private val helper get() = GlobalContext.get().get<LegacyPrefHelper>()

    /** Opens the drawer at Home with a tap and checks that it was hidden before. */
    private fun openDrawer() {
        assertTrue(compose.onAllNodesWithText("Settings").fetchSemanticsNodes().isEmpty())
        // The first root is the activity's own content, so the tap lands on the Home screen and
        // not in a dialog.
        compose.onAllNodes(isRoot())[0].performClick()
        waitForText("Settings")
    }

    private fun openSettings() {
        openDrawer()
        compose.onNodeWithText("Settings").performClick()
        waitForText("Change password")
    }

    /**
     * Calls the node's click action directly rather than injecting a touch, so it does not depend
     * on where the node sits on screen. onNodeWithText fails if the text matches no node or more
     * than one.
     */
    private fun tile(text: String) = compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)

    private fun closeDialog() {
        (ShadowDialog.getLatestDialog() as Dialog).onBackPressed()
        compose.waitForIdle()
    }

    private fun backToHome() {
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // "Change password" only shows on Settings, so its absence means the back press has left
        // that screen.
        compose.waitUntil { compose.onAllNodesWithText("Change password").fetchSemanticsNodes().isEmpty() }
    }

    /**
     * Opens the password dialog of [tile], types [texts] into its fields and presses Submit. Under
     * Robolectric, Compose never gets idle while an OutlinedTextField shows in a Dialog (its window is
     * measured at two widths in turn on each pass, and the field stores a new text layout at each,
     * asking for another pass), so the test API's idle waits hang: the dialog is driven through its
     * semantics on the main thread, with the looper and clock advanced by hand until it has closed.
     */
    private fun submitDialog(tile: String, vararg texts: String, button: String = "Submit") {
        tile(tile)
        // Flattens the tree parent first, then children in order, so text fields come out in
        // screen order: old, new, confirm.
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }
        fun root(v: View): ViewRootForTest? = v as? ViewRootForTest
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }
        // Empty while no dialog is showing; the isShowing check keeps an earlier, already
        // dismissed dialog from counting.
        fun nodes() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let(::root)
            ?.let { all(it.semanticsOwner.unmergedRootSemanticsNode) }.orEmpty()
        fun advanceUntil(done: () -> Boolean) {
            // At most 100 rounds of 50 ms, so 5 s of virtual time, each round running whatever the
            // main looper has queued.
            repeat(100) { if (done()) return; compose.mainClock.advanceTimeBy(50); ShadowLooper.idleMainLooper() }
            throw AssertionError("dialog of $tile did not ${if (nodes().isEmpty()) "open" else "close"}")
        }
        // Waits for as many fields as texts were given: three for Change password, one for Locked
        // categories.
        advanceUntil { nodes().count { SemanticsActions.SetText in it.config } == texts.size }
        nodes().filter { SemanticsActions.SetText in it.config }.zip(texts)
            .forEach { (field, text) -> field.config[SemanticsActions.SetText].action!!(AnnotatedString(text)) }
        // Lets the typed values reach the dialog's state before the button reads them.
        ShadowLooper.idleMainLooper()
        // Picks the button whose first text is exactly the label; first throws if no node matches.
        nodes().first { it.config.getOrElse(SemanticsProperties.Text) { emptyList() }.firstOrNull()?.text == button }
            .config[SemanticsActions.OnClick].action!!()
        // Cancel closes the dialog too, so every call ends only once no dialog remains.
        advanceUntil { nodes().isEmpty() }
        compose.waitForIdle()
    }

    @Test fun passwordDialogsChangeThePasswordAndGuardTheCategoryLocks() {
        loginAndLaunch()
        openSettings()
        // A second try works once the first has failed; the new password then guards the locks.
        submitDialog("Change password", "1111", "4321", "4321")
        assertEquals("Old password is incorrect", ShadowToast.getTextOfLatestToast())
        submitDialog("Change password", "0000", "4321", "4321")
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast())
        // Cancelled after typing, the earlier result is not shown again.
        val shown = ShadowToast.shownToastCount()
        submitDialog("Change password", "4321", "5678", "5678", button = "Cancel")
        // An unchanged toast count means Cancel showed nothing, and the stored password stays the
        // one set before.
        assertEquals(shown, ShadowToast.shownToastCount())
        assertEquals("4321", helper.categoryPassword)
        // Now that the password is "4321", the old "0000" no longer opens the locks.
        submitDialog("Locked categories", "0000")
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast())
        submitDialog("Locked categories", "4321")

        waitForText("Kids")
        // Tapping a category tile toggles its lock, so News, Sports and Movies are now locked.
        listOf("News", "Sports", "Movies").forEach { tile(it) }
        val toasts = ShadowToast.shownToastCount()
        // With three of the four categories locked, locking Kids would leave none open, so it is
        // refused with exactly one toast.
        tile("Kids")
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        assertEquals("Pelo menos uma categoria deve ser desbloqueada", ShadowToast.getTextOfLatestToast())

        // The first back leaves the lock list for Settings; backToHome then leaves Settings.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForText("Change password")
        backToHome()
        openDrawer()
        compose.onNode(hasText("Kids") and hasClickAction()).assertExists()
        // Locked categories vanish from the drawer, while the one left open is still listed.
        listOf("Sports", "Movies").forEach { assertEquals(0, compose.onAllNodesWithText(it).fetchSemanticsNodes().size) }
    }

    @Test fun settingsShowsItsTilesAndDialogsAndBackReturnsHome() {
        // Starts the log empty, so the "img" entry read later comes from this run.
        ShadowLog.reset()
        loginAndLaunch()
        openSettings()
        // The remote-control code is stored after the settings are fetched, so it is waited for;
        // once it is there, the instance URL can be read at once.
        compose.waitUntil { helper.rcCodeImg == "42" }
        assertEquals("https://realtime-db.example", helper.instanceUrl)
        listOf("Locked categories", "Personal data", "Download Android", "Download iOS", "Mobile remote control",
            "Auto sync", "Lite mode", "TV columns").forEach { compose.onNodeWithText(it).assertExists() }

        tile("Personal data")
        // Personal data shows the active code, the device maker, the model with its Android
        // release, and the app version.
        listOf("CODE-1", Build.MANUFACTURER, "${Build.MODEL} - ${Build.VERSION.RELEASE}", "Version 6.6.1")
            .forEach { compose.onNodeWithText(it).assertExists() }
        closeDialog()

        tile("Mobile remote control")
        compose.onNodeWithContentDescription("QR Code").assertExists()
        // One "Sub Code" image for each of the two app cards in the dialog.
        compose.onAllNodesWithContentDescription("Sub Code").assertCountEquals(2)
        assertEquals("SettingsScreen: RCCode : 42|https://realtime-db.example", ShadowLog.getLogsForTag("img").last().msg)
        // Each app card loads its own image from the stand-in once drawn at a size; under Robolectric
        // nothing draws the dialog's window, so it is drawn here as a frame would be.
        ShadowDialog.getLatestDialog().window!!.decorView.let {
            it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)))
        }
        // The images come over HTTP on other threads, so this waits on real time, with a long
        // limit, until both were asked for.
        compose.waitUntil(20_000) { backend.requests.containsAll(listOf("/qr/android.png", "/qr/ios.png")) }
        closeDialog()
        listOf("Download Android", "Download iOS").forEach {
            tile(it)
            // Each download dialog shows its text and a single code image.
            compose.onNodeWithText("Config details from app").assertExists()
            compose.onNodeWithContentDescription("Sub Code").assertExists()
            closeDialog()
        }

        backToHome()
        openDrawer()
        // The Live list is still the all-channels entry's: its name in the category list and the header.
        compose.onAllNodesWithText("TODOS CANAIS").assertCountEquals(2)
    }

    @Test fun passwordRulesEachGiveTheirMessage() {
        val koin = GlobalContext.get()
        // Held in a store that is cleared at the end, as a screen's would be, so no coroutine outlives the test.
        val store = ViewModelStore()
        val nav = koin.get<NavigationViewModel>().also { store.put("nav", it) }
        // A model cleared as Settings is left writes the password back.
        ViewModelStore().apply { put("s", koin.get<SettingsViewModel> { parametersOf(nav) }) }.clear()
        // Read straight from the preferences file rather than through the helper, so it checks
        // what was actually written.
        assertEquals("0000", ApplicationProvider.getApplicationContext<Context>()
            .getSharedPreferences("app_prefs", 0).getString("category_password", null))
        val model = koin.get<SettingsViewModel> { parametersOf(nav) }.also { store.put("settings", it) }
        // Each row is old, new and confirm with the expected message. Blanks count as missing and
        // values are trimmed: " 12 " is "12", which is too short, and " 0000 " equals the old
        // password.
        listOf(
            listOf(" ", "1234", "1234", "Old password is required"),
            listOf("1111", "1234", "1234", "Old password is incorrect"),
            listOf("0000", "0000", "0000", "New password must be different from the old password"),
            listOf("0000", " ", " ", "New password is required"),
            listOf("0000", "123", "123", "Password must be at least 4 characters long"),
            listOf("0000", " 12 ", " 12 ", "Password must be at least 4 characters long"),
            listOf("0000", " 0000 ", " 0000 ", "New password must be different from the old password"),
            listOf("0000", "1234", " ", "Please confirm your password"),
            listOf("0000", "1234", "1235", "Passwords do not match"),
        ).forEach { (old, new, confirm, message) ->
            model.validatePassword(old, new, confirm)
            // Each call replaces the flow's value, so this reads the result of that row alone.
            assertEquals(ValidationResult(false, message), model.passwordValidationResult.value)
        }
        // None of the failed attempts changed the stored password.
        assertEquals("0000", helper.categoryPassword)
        model.validatePassword("0000", " 4321 ", " 4321 ")
        assertEquals(ValidationResult(true, "Password changed successfully"), model.passwordValidationResult.value)
        // The trimmed value is what gets stored: " 4321 " becomes "4321".
        assertEquals("4321", helper.categoryPassword)
        store.clear()
        // Lets Compose apply the state writes above, or the next test's Compose never gets idle.
        compose.waitForIdle()
    }

    @Test fun liteModeHidesListImagesAndAutoSyncFlipsOncePerPress() {
        loginAndLaunch()
        openDrawer()
        // Left edge of a category name and of a channel title; both shift left once the images
        // beside them are gone.
        fun lefts() = listOf("Sports", "World Report").map {
            compose.onNodeWithText(it, useUnmergedTree = true).getUnclippedBoundsInRoot().left
        }
        val withImages = lefts()
        compose.onNodeWithText("Settings").performClick()
        waitForText("Change password")

        // Focus plus a DPAD center down and up is one remote press. Unlike the semantic click used
        // for Lite mode, it goes through the key path.
        compose.onNodeWithText("Auto sync").performSemanticsAction(SemanticsActions.RequestFocus)
        scenario.onActivity {
            it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
            it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
        }
        compose.waitForIdle()
        // After that single press, Auto sync must read true.
        assertTrue(helper.autoSync)

        tile("Lite mode")
        assertTrue(GlobalContext.get().get<PrefManager>().liteMode.value)
        backToHome()
        openDrawer()
        // Every text must start strictly further left than it did with images shown.
        lefts().zip(withImages).forEach { (now, before) -> assertTrue("$now < $before", now < before) }
    }
}
