/*
 * Draws one entry of a side navigation drawer for a D-pad driven interface. It is built from an
 * outer row that carries selection and input handling, and an inner row that carries the focus
 * highlight. Selection comes from the caller through isNavigationItemSelected, while focus is
 * tracked locally from onFocusChanged and shown on the next recomposition. Center key presses and
 * clicks both run action, and Down key presses are handed to onDown so the caller decides what
 * happens next.
 */
package app.solvevel.com.ui.navigation.uiComponents.navigationItems

import android.view.KeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import app.solvevel.com.ui.theme.primary

/**
 * One drawer entry. It shows only the icon when collapsed, and icon plus title when
 * isDrawerOpened is true.
 */
@Composable
fun NavigationItem(
    isDrawerOpened: Boolean,
    isNavigationItemSelected: Boolean,
    title: String,
    icon: Any,
    onDown: () -> Boolean,
    action: () -> Unit,
) {
    // Lets a click pull focus onto this item before action runs, so touch and D-pad leave the
    // same focus state.
    val focusRequester = remember { FocusRequester() }
    var color by remember { mutableStateOf(Color.White) }
    // Set by onFocusChanged below and read by the inner row's background, so focus and selection
    // can show at the same time as two separate colors.
    var isFocused by remember { mutableStateOf(false) }
    // Selection is painted gray on the outer row, independent of whether this item has focus.
    val backgroundColor = if (isNavigationItemSelected) Color(0xFF626262) else Color.Transparent
    Row(
        modifier = Modifier
            .background(color = backgroundColor)
            .focusRequester(focusRequester = focusRequester)
            .onFocusChanged {
                isFocused = it.isFocused
                color = if (it.isFocused) primary else Color.White
            }
            .onKeyEvent {
                // Only the KeyDown of the center key counts here, and returning true consumes that
                // press so no later handler sees it.
                if (it.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_DPAD_CENTER && it.type == KeyEventType.KeyDown) {
                    action()
                    true
                } else if (it.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_DPAD_DOWN && it.type == KeyEventType.KeyDown) {
                    // onDown's Boolean becomes the handler's result: true consumes the Down press,
                    // and false lets it propagate on, for example to the default focus movement.
                    onDown()
                } else {
                    // Every other key, and every key-up event, passes through unhandled.
                    false
                }
            }
            .focusable()
            .clickable(onClick = {
                focusRequester.requestFocus()
                action()
            }),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With 8dp of padding on each side, the entry is 45 + 16 = 61dp wide when collapsed and 45
        // + 128 + 16 = 189dp when opened.
        Row(
            modifier = Modifier
                .background(color = if (isFocused) primary else Color.Transparent)
                .padding(vertical = 2.dp)
                .padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 45dp box minus the icon's 4dp padding on each side leaves 37dp for the glyph.
            Box(
                Modifier
                    .size(45.dp)
                    .clip(RoundedCornerShape(12.dp)),
                contentAlignment = Alignment.TopStart,
            ) {
                // icon must be either a drawable resource id (Int) or an ImageVector; any other
                // type fails the cast below with a ClassCastException.
                if (icon is Int) {
                    Icon(
                        painter = painterResource(id = icon),
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(4.dp),
                        tint = Color.White,
                    )
                } else {
                    Icon(
                        imageVector = icon as ImageVector,
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(4.dp),
                        tint = Color.White,
                    )
                }
            }
            // A collapsed drawer leaves the title row out of composition entirely, so the entry
            // shrinks to the icon's width.
            if (isDrawerOpened) {
                Row(
                    modifier = Modifier.width(128.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    Spacer(modifier = Modifier.width(8.dp))
                    // The fixed 128dp row minus the 8dp spacer leaves 120dp for the title, and a
                    // longer title is cut to one line with an ellipsis.
                    Text(
                        text = title,
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}
