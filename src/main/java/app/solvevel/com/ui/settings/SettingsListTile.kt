/*
 * Draws focusable rows for a TV settings screen that react to the D-pad center key and to clicks,
 * each shading its rounded background with primary while focused and neroBlack otherwise.
 * SettingsListTile shows an icon and a title. When given a non-null initial switch state, it also
 * shows a switch whose checked value it keeps locally and flips on each enabled activation. Its
 * key, click and switch paths each request the caller's callback only when enabled. QrListTile is
 * a fixed-size row with a QR icon whose center key and click call its callback without any enabled
 * check.
 */
package app.solvevel.com.ui.settings

import android.util.Log
import android.view.KeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.Switch
import androidx.tv.material3.SwitchDefaults
import androidx.tv.material3.Text
import app.solvevel.com.R
import app.solvevel.com.ui.theme.neroBlack
import app.solvevel.com.ui.theme.primary

@Composable
fun SettingsListTile(
    drawableId: Int,
    title: String,
    switchInitialState: Boolean?,
    enabled : Boolean = true,
    onClicked: () -> Unit
) {
    // The click and switch paths use this requester to pull focus onto the row, so the focus
    // shading follows the row the user activated.
    val focusRequester = FocusRequester()
    var isFocused = remember { mutableStateOf(false) }
    // A null initial state means no switch is shown and the local value starts at false. Without
    // remember keys, later changes to switchInitialState do not reset this value after the first
    // composition.
    var switchState = remember { mutableStateOf(switchInitialState?:false) }
    
    // The 100dp start padding comes before the background, so it indents the whole tile. The
    // padding after the background sits inside the shaded area.
    Row(
        modifier = Modifier
            .focusRequester(focusRequester)
            .padding(100.dp,0.dp,0.dp,0.dp)
            .padding(vertical = 8.dp)
            .onFocusChanged { isFocused.value = it.isFocused }
            .onKeyEvent {
                // Only KeyDown is handled, so one press of the center key fires once rather than
                // on both down and up.
                if (it.type == KeyEventType.KeyDown) {
                    when (it.nativeKeyEvent.keyCode) {
                        KeyEvent.KEYCODE_DPAD_CENTER  -> {
                            if (enabled) onClicked()
                            // The state is flipped only when the tile is enabled and a switch is
                            // shown; a disabled tile still consumes the key.
                            if (enabled && switchInitialState != null) {
                                switchState.value = !switchState.value
                            }
                            true
                        }
                        else -> {
                            // Returning false lets other keys, such as D-pad directions, go on to
                            // move focus.
                            false
                        }
                    }
                } else {
                    false
                }
            }
            .focusable()
            .clickable(onClick = {
                if(enabled){
                    // Focus is requested before the callback so the activated row becomes the
                    // highlighted one. The flip follows the callback and happens only when a
                    // switch is shown.
                    focusRequester.requestFocus()
                    onClicked()
                    if (switchInitialState != null) {
                        switchState.value = !switchState.value
                    }
                }
            })
            .fillMaxWidth()
            .height(60.dp)
            .background(if (isFocused.value) primary else neroBlack, RoundedCornerShape(8.dp))
            .padding(start = 14.dp, end = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(id = drawableId),
                contentDescription = null,
                modifier = Modifier
                    .size(28.dp),
                tint = Color.White
            )
            Spacer(modifier = Modifier.width(12.dp))
            Text(text = title, color = Color.White)
        }
        if (switchInitialState != null) {
            // A change on the switch itself takes the same route as a click: request focus, then
            // callback and flip only when enabled.
            SettingsToggleButton(isOn = switchState.value, onClicked = {
                focusRequester.requestFocus()
                if (enabled) onClicked()
                if (enabled && switchInitialState != null) {
                    switchState.value = !switchState.value
                }
            })
        }
    }
}

@Composable
fun SettingsToggleButton(isOn: Boolean, onClicked: () -> Unit) {
    // The new checked value that Switch passes is ignored, so what the switch shows comes only
    // from isOn, which the caller controls.
    Switch(checked = isOn, onCheckedChange = { 
        onClicked()
    }, colors = SwitchDefaults.colors(checkedThumbColor = neroBlack, checkedBorderColor = Color.Black))
}


@Composable
fun QrListTile(
    title: String,
    onClicked: () -> Unit
) {
    var isFocused = remember { mutableStateOf(false) }
    val focusRequester = FocusRequester()
    
    Row(
        modifier = Modifier
            .focusRequester(focusRequester)
            .onFocusChanged { isFocused.value = it.isFocused }
            .onKeyEvent {
                // Every key event reaching this row is logged, both down and up.
                Log.d("aaaa tile", it.toString())
                if (it.type == KeyEventType.KeyDown) {
                    when (it.nativeKeyEvent.keyCode) {
                        KeyEvent.KEYCODE_DPAD_CENTER  -> {
                            // Unlike SettingsListTile there is no enabled flag, so each center-key
                            // press calls the callback.
                            onClicked()
                            true
                        }
                        else -> {
                            false
                        }
                    }
                } else {
                    false
                }
            }
            .focusable()
            .clickable(onClick = {
                focusRequester.requestFocus()
                onClicked()
            })
            .size(width = 240.dp, height = 60.dp)
            .background(if (isFocused.value) primary else neroBlack, RoundedCornerShape(8.dp))
            .padding(start = 16.dp, end = 14.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = title, color = Color.White)
        // The 5dp padding inside the 40dp size leaves 30dp for the drawn QR graphic.
        Icon(
            painter = painterResource(id = R.drawable.ic_qr_code),
            contentDescription = null,
            modifier = Modifier
                .size(40.dp)
                .padding(5.dp),
            tint = Color.White
        )
    }
}
