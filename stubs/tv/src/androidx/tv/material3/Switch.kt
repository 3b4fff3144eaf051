// Stand-in for androidx.tv (tv-material3), which is not served here: only the members this app
// calls, drawn by Compose material3's Switch.
package androidx.tv.material3

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

typealias SwitchColors = androidx.compose.material3.SwitchColors

object SwitchDefaults {
    @Composable
    fun colors(checkedThumbColor: Color, checkedBorderColor: Color): SwitchColors =
        androidx.compose.material3.SwitchDefaults.colors(
            checkedThumbColor = checkedThumbColor,
            checkedBorderColor = checkedBorderColor
        )
}

@Composable
fun Switch(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    colors: SwitchColors = androidx.compose.material3.SwitchDefaults.colors()
) {
    androidx.compose.material3.Switch(
        checked = checked, onCheckedChange = onCheckedChange, modifier = modifier, colors = colors
    )
}
