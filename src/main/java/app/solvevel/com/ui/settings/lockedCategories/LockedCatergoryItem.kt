/*
 * Renders one fixed-size row with a title and a lock icon that toggles between locked and unlocked
 * on a click, the D-pad center key or the bookmark key. The locked flag lives in remembered state
 * inside the row, and the caller hears of each toggle through onSelected, which runs before the
 * flag flips. Unlocking is always allowed, but locking first asks canBeLocked, so the caller can
 * refuse it. Focus changes recolor the row's background and the icon's tint.
 */
package app.solvevel.com.ui.settings.lockedCategories

import android.view.KeyEvent.KEYCODE_BOOKMARK
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color.Companion.DarkGray
import androidx.compose.ui.graphics.Color.Companion.Green
import androidx.compose.ui.graphics.Color.Companion.White
import androidx.compose.ui.input.key.KeyEventType.Companion.KeyDown
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text

import app.solvevel.com.ui.theme.neroBlack
import app.solvevel.com.ui.theme.primary

@Composable
fun LockedCategoryItem(
    title: String = "Lock 01",
    isLocked: Boolean = false,
    canBeLocked: () -> Boolean,
    onSelected: () -> Unit = {}
) {
    val focusRequester = FocusRequester()
    // Seeded from isLocked only on first composition; a different isLocked passed in later doesn't
    // reset it, so the row keeps its own toggled value.
    val isLockedState = remember { mutableStateOf(isLocked) }
    // Set by onFocusChanged and read for both the background color and the icon tint.
    val isFocused = remember { mutableStateOf(false) }
    val context = LocalContext.current

    Row(
        modifier = Modifier
            .size(200.dp, 50.dp)
            .focusRequester(focusRequester)
            .onFocusChanged { isFocused.value = it.isFocused }
            .focusable()
            .clickable {
                // Clicking also pulls focus to the row, so a touch or mouse click gives it the
                // focused colors too.
                focusRequester.requestFocus()
                if (isLockedState.value) {
                    onSelected()
                    isLockedState.value = !isLockedState.value
                } else {
                    // Only locking is gated: if canBeLocked returns false, neither onSelected nor
                    // the flag changes, and a long toast says that at least one category must stay
                    // unlocked.
                    if (canBeLocked()) {
                        onSelected()
                        isLockedState.value = !isLockedState.value
                    } else {
                        Toast.makeText(
                            context,
                            "Pelo menos uma categoria deve ser desbloqueada",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
            .onKeyEvent { keyEvent ->
                if (keyEvent.type == KeyDown) {
                    // Both keys follow the click's rule, without its toast: locking asks canBeLocked
                    // first, and the caller hears of each change through onSelected.
                    val keyCode = keyEvent.nativeKeyEvent.keyCode
                    if (keyCode == KEYCODE_BOOKMARK || keyCode == KEYCODE_DPAD_CENTER) {
                        if (isLockedState.value || canBeLocked()) {
                            onSelected()
                            isLockedState.value = !isLockedState.value
                        }
                        // The key is consumed even when locking is refused, so it doesn't reach
                        // other handlers.
                        return@onKeyEvent true
                    }
                }

                // Key-up events and all other keys are left unhandled, so D-pad arrows can still
                // move focus away.
                return@onKeyEvent false
            }
            .background(
                if (isFocused.value) primary else neroBlack
            )
            .padding(5.dp)
            .clip(RoundedCornerShape(5.dp)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            color = White
        )

        // Weight 1f fills the width left after the title, and End arrangement pushes the icon to
        // the right edge.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The tint shows the state: locked and focused gives White, locked and unfocused gives
            // Green, and unlocked gives DarkGray whatever the focus.
            Icon(
                imageVector = Icons.Filled.Lock,
                contentDescription = null,
                modifier = Modifier
                    .padding(5.dp),
                tint = if (isLockedState.value)
                    (if (isFocused.value) White else Green)
                else DarkGray
            )
        }
    }
}
