/*
 * Draws one 200×40 dp category row for a TV list. The outer box turns gray when this card's index
 * equals the shared selected index, and the inner row fills with the primary colour while it holds
 * focus. A click or the D-pad centre key calls onSelected, and a click also pulls focus onto the
 * row.
 */
package app.solvevel.com.ui.navigation.uiComponents.catgories

import android.view.KeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

import app.solvevel.com.R
import app.solvevel.com.domain.models.Category
import app.solvevel.com.ui.theme.primary

@Composable
fun CategoryCard(
    selectedIndex: MutableState<Int>,
    isWithImage: Boolean,
    index: Int,
    category: Category,
    onSelected: () -> Unit
) {
    // Kept across recompositions and set only by onFocusChanged. It drives nothing but the row's
    // background colour.
    val focus = remember { mutableStateOf(false) }
    // Attached to the inner row and used only by the click handler to move focus back onto that
    // row.
    val focusR = FocusRequester()
    // Reading value here ties this card to selectedIndex, so any change recomposes it. With index
    // 2 and selected 2 the box is gray at 0.8 alpha; otherwise it is transparent.
    val selected = selectedIndex.value
    // The row fills this box, so while the card is focused the primary colour covers the selection
    // gray.
    Box(
        modifier = Modifier.background(if (index == selected) Color.Gray.copy(alpha = 0.8f) else Color.Transparent)
    ) {
        Row(
            modifier = Modifier
                .focusRequester(
                    focusR
                )
                .size(200.dp,40.dp)
                .background(if (focus.value) primary else Color.Transparent)
                .onFocusChanged { focus.value = it.isFocused }
                // Only the centre key's KeyDown selects, so a press fires once
                .onKeyEvent { if (it.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    if (it.type == KeyEventType.KeyDown) onSelected()
                    // Both KeyDown and KeyUp of the centre key return true, so later handlers in
                    // the chain do not also get it. Other keys return false so D-pad moves still
                    // reach focus navigation.
                    true
                } else false }
                .focusable()
                .clickable {
                    onSelected()
                    focusR.requestFocus()
                },
            verticalAlignment = Alignment.CenterVertically
            ) {
            Spacer(Modifier.width(8.dp))

            // Adds a fixed 30 dp round icon and a 4 dp gap before the name.
            if (isWithImage) {
                Row(verticalAlignment = Alignment.Top) {
                    Image(
                        painter = painterResource(R.drawable.ic_xplus_card_icon),
                        contentDescription = null,
                        modifier = Modifier
                            .size(30.dp)
                            .clip(CircleShape)
                    )
                    Spacer(Modifier.width(4.dp))
                }
            }
            // One line with an ellipsis keeps a long name inside the row's fixed width.
            Text(
                text = category.name,
                color = Color.White,
                fontSize = 14.sp,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1
            )
            Spacer(Modifier.width(16.dp))
        }

    }
}
