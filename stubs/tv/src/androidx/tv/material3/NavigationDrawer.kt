// Stand-in for androidx.tv (tv-material3), which is not served here: only the members this app
// calls. The drawer content always lies over the content's start edge (the caller hides it
// itself); while Open and showing something, the scrim brush covers the content behind it.
package androidx.tv.material3

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.onSizeChanged

enum class DrawerValue { Closed, Open }

class DrawerState(initialValue: DrawerValue = DrawerValue.Closed) {
    private val state = mutableStateOf(initialValue)

    val currentValue: DrawerValue get() = state.value

    fun setValue(drawerValue: DrawerValue) {
        state.value = drawerValue
    }
}

@Composable
fun ModalNavigationDrawer(
    drawerContent: @Composable (DrawerValue) -> Unit,
    modifier: Modifier = Modifier,
    drawerState: DrawerState = remember { DrawerState() },
    scrimBrush: Brush = SolidColor(Color.Black.copy(alpha = 0.5f)),
    content: @Composable () -> Unit
) {
    var drawerWidth by remember { mutableIntStateOf(0) }
    Box(modifier) {
        content()
        if (drawerState.currentValue == DrawerValue.Open && drawerWidth > 0) {
            Box(Modifier.matchParentSize().background(scrimBrush))
        }
        // Focus entering or leaving the drawer does not change drawerState here as it does in the
        // real drawer; only setValue opens or closes it.
        Box(Modifier.onSizeChanged { drawerWidth = it.width }) {
            drawerContent(drawerState.currentValue)
        }
    }
}
