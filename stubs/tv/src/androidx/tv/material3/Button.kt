// Stand-in for androidx.tv (tv-material3), which is not served here: only the members this app
// calls, built on Compose foundation; the focused colours apply while the button has focus.
package androidx.tv.material3

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

class ButtonColors(
    val containerColor: Color,
    val contentColor: Color,
    val focusedContainerColor: Color,
    val focusedContentColor: Color
)

/**
 * Holds one shape for every state, where the real ButtonShape has separate shapes for focused,
 * pressed and disabled states.
 */
class ButtonShape(val shape: Shape)

object ButtonDefaults {
    @Composable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.surfaceVariant,
        contentColor: Color = MaterialTheme.colorScheme.onSurface,
        focusedContainerColor: Color = MaterialTheme.colorScheme.onSurface,
        focusedContentColor: Color = MaterialTheme.colorScheme.inverseOnSurface
    ): ButtonColors = ButtonColors(containerColor, contentColor, focusedContainerColor, focusedContentColor)

    fun shape(shape: Shape = RoundedCornerShape(50)): ButtonShape = ButtonShape(shape)
}

@Composable
fun Button(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: ButtonShape = ButtonDefaults.shape(),
    colors: ButtonColors = ButtonDefaults.colors(),
    content: @Composable RowScope.() -> Unit
) {
    var focused by remember { mutableStateOf(false) }
    CompositionLocalProvider(
        LocalContentColor provides if (focused) colors.focusedContentColor else colors.contentColor
    ) {
        // Unlike the real TV Button, there is no focus scale, border or glow, and no pressed or
        // disabled colours: only container and content colours switch with focus.
        Row(
            modifier = modifier
                .onFocusChanged { focused = it.isFocused }
                .clip(shape.shape)
                .background(if (focused) colors.focusedContainerColor else colors.containerColor)
                .clickable(enabled = enabled, onClick = onClick)
                .padding(PaddingValues(horizontal = 16.dp, vertical = 10.dp)),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
            content = content
        )
    }
}
