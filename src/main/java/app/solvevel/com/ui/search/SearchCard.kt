/*
 * Renders a focusable TV search card that shows a channel's logo, number and title, along with a
 * favorite marker. Both D-pad key events and click gestures lead to two callbacks: a short center
 * press calls onSelected, while a long press calls onLongPress and flips the card's own favorite
 * state. The handled flag carries a long press from the key-down event to its matching release, so
 * the release does not also select. Focus state sets the background color and is passed to the
 * favorite icon and the channel number card.
 */
package app.solvevel.com.ui.search

import android.view.KeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

import app.solvevel.com.R
import app.solvevel.com.ui.sharedUi.ChannelNumberCard
import app.solvevel.com.ui.sharedUi.FavoriteIcon
import app.solvevel.com.ui.theme.neroBlack
import app.solvevel.com.ui.theme.primary

import coil.compose.AsyncImage

@Composable
fun SearchCard(
    title: String,
    channelNumber: Int,
    image: String,
    isFavorite: Boolean,
    onLongPress: () -> Unit,
    onSelected: () -> Unit,
) {
    // Set by a center long press and cleared on the next center release, so that release knows
    // whether to skip selection.
    val handled = remember { mutableStateOf<Boolean>(false) }
    val isFocused = remember { mutableStateOf(false) }
    // Seeded from isFavorite only on first composition, because remember has no key. Later changes
    // to the parameter do not reset it, so the star follows the card's own toggles.
    val isFav = remember { mutableStateOf(isFavorite) }
    Box(
        modifier = Modifier
            .height(200.dp)
            .padding(4.dp)
            .onFocusChanged { isFocused.value = it.isFocused }
            .onKeyEvent {
                val keyCode = it.key.nativeKeyCode
                when (it.type) {
                    KeyEventType.KeyDown -> {
                        // A long press on the center key toggles the favorite and suppresses the selection on release
                        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && it.nativeKeyEvent.isLongPress) {
                            onLongPress.invoke()
                            isFav.value = !isFav.value
                            handled.value = true

                        }
                        when (keyCode) {
                            // Consuming every center key-down leaves the release branch below as
                            // the only place where a short press turns into a selection.
                            KeyEvent.KEYCODE_DPAD_CENTER -> return@onKeyEvent true
                        }
                    }

                    else -> {
                        // Any non-down center event, meaning the release, ends the press. For
                        // example, press-and-hold sets handled to true on key-down, so the release
                        // skips onSelected. A quick tap leaves handled false, so the release calls
                        // onSelected.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                            if (!handled.value) {
                                onSelected.invoke()
                            }
                            // Cleared after every release so that the next press starts fresh,
                            // whether or not the last one toggled the favorite.
                            handled.value = false
                            return@onKeyEvent true
                        }
                    }
                }
                // Other keys, such as the arrows, stay unconsumed so that other handlers can act
                // on them.
                false
            }
            .focusable()
            .combinedClickable(
                onClick = {
                    onSelected.invoke()
                },
                onLongClick = {
                    onLongPress.invoke()
                    isFav.value = !isFav.value
                }
            )
            .background(
                color = if (isFocused.value) primary else neroBlack.copy(alpha = 0.8f),
                shape = RoundedCornerShape(8.dp),
            ),
        contentAlignment = Alignment.Center,
    ) {

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // With SpaceBetween, the first child sits at the start and the inner row sits at the
            // end of the card's top edge.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Always drawn with both flags false, so it does not change with focus or favorite
                // state.
                FavoriteIcon(false, false)
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Reflects the local toggle state rather than the isFavorite argument, so a
                    // long press updates the marker at once.
                    FavoriteIcon(isFav.value, isFocused.value)
                    // Keeps a 4dp gap between the favorite marker and the card's right edge.
                    Spacer(modifier = Modifier.width(4.dp))
                }
            }
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Loads the logo from the image string; if loading fails, the bundled card
                // drawable is shown instead.
                AsyncImage(
                    model = image,
                    contentDescription = null,
                    modifier = Modifier
                        .size(100.dp)
                        .padding(16.dp),
                    error = painterResource(
                        id = R.drawable.ic_xplus_card_icon,
                    )
                )

                Spacer(modifier = Modifier.height(1.dp))

                ChannelNumberCard(channelNumber, isFocused.value)

                Spacer(modifier = Modifier.height(1.dp))

                // Long titles are limited to two centered lines and cut off with an ellipsis.
                Text(
                    text = title,
                    maxLines = 2,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier
                        .wrapContentSize()
                        .padding(horizontal = 2.dp),
                    color = Color.White,
                    fontSize = 12.sp,
                )
            }
        }
    }
}

@Preview
@Composable
fun PreviewSearchCard() {
    // Previews a favorited card with no-op callbacks.
    SearchCard(
        "title",
        1,
        "",
        true,{},{}
    )
}
