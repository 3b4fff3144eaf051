/*
 * Wraps app content in a Material 3 dark scheme built from the shared palette; the scheme roles
 * not named here keep darkColorScheme's defaults.
 */
package app.solvevel.com.ui.theme

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color

/**
 * Dark scheme only; text without its own colour is drawn white.
 */
@Composable
fun XplusTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(primary = primary, background = black, surface = neroBlack)
    ) {
        // Nested inside MaterialTheme, so content gets both the scheme and the white content
        // colour.
        CompositionLocalProvider(LocalContentColor provides Color.White, content = content)
    }
}
