package app.solvevel.com

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import org.junit.Test

class LoginTest : AppTest() {
    @Test fun registeredCodeLogsInAndSyncs() {
        backend.registerCode("CODE-1")
        launch()
        waitForText("Login")
        compose.onNode(hasSetTextAction()).performTextInput("CODE-1")
        compose.onNodeWithText("Login").performClick()
        waitForText("News One", 60_000)
        compose.waitUntil(20_000) { backend.requests.any { it.startsWith("/stream/") } }
        println(backend.requests.joinToString("\n"))
    }

    @Test fun storedCodeSkipsLogin() {
        loginAndLaunch()
    }
}
