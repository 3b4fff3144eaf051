/*
 * Draws one row of a TV channel list in two variants: a regular card and a favorites card. Each
 * shows the channel number, the title, an optional logo, the favorite and guide markers, and the
 * title and progress of the programme airing now. Both cards take focus through a remembered
 * FocusRequester when their channel id equals focusItemId, and they report each focus gain to the
 * caller. D-pad centre handling is split: a short press selects on key release, while a long press
 * acts on key-down and suppresses the later release. Left and right keys go to callbacks,
 * selectedIndex and focus state pick the background colours, and ProgressBar draws the elapsed
 * fraction as a filled 200 dp bar.
 */
package app.solvevel.com.ui.navigation.uiComponents.channels

import android.view.KeyEvent
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import app.solvevel.com.R
import app.solvevel.com.common.utils.getCurrentTimeStamp
import app.solvevel.com.common.utils.getDayOfMonthFromTimestamp
import app.solvevel.com.domain.models.Epg
import app.solvevel.com.ui.sharedUi.ChannelNumberCard
import app.solvevel.com.ui.sharedUi.FavoriteIcon
import app.solvevel.com.ui.theme.darkSlateGray
import app.solvevel.com.ui.theme.primary
import app.solvevel.com.ui.theme.selectionColor
import app.solvevel.com.ui.uiDto.ChannelUiDto
import coil.compose.AsyncImage
import coil.request.ImageRequest

/**
 * Fixed width, in dp, given to each card's focusable row.
 */
const val cardTotalWidth = 250

/**
 * Regular list card: a long centre press or a long click toggles the channel's favorite state
 * directly through the channel object, and a click both selects and calls onRightPressed.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ChannelCard(
    channel: ChannelUiDto,
    isListOpened: MutableState<Boolean>,
    focusItemId: Int,
    currentProgress: Float,
    isWithImage: Boolean,
    onLongPress: () -> Unit,
    selectedIndex: MutableState<Int>,
    hasRecord: Boolean,
    onFocusChanged: (Int) -> Unit,
    onLeftPressed: () -> Boolean,
    onRightPressed: () -> Unit,
    onSelected: () -> Unit,
) {
    // Seeded from focusItemId so the card meant to hold focus draws its focused colours on the
    // first frame, before any focus event arrives; after that the onFocusChanged modifier keeps it
    // in sync.
    val isFocused = remember { mutableStateOf(focusItemId == channel.channelId) }
    // Remembered so the same requester stays attached across recompositions; the LaunchedEffect
    // and the click handler both use it to pull focus onto this row.
    val requester = remember {
        FocusRequester()
    }
    // Set when a long centre press has been acted on, so the following key release does not also
    // select the channel; it starts false, so a centre release reaching this card after no long
    // press selects it.
    val isHandled = remember {
        mutableStateOf(false)
    }


    // selectedIndex is compared with a channel id, not a list position, so the outer box is tinted
    // only for the card whose channelId matches, whatever the focus state.
    val backgroundColor = if (selectedIndex.value == channel.channelId) {
        selectionColor
    } else {
        Color.Transparent
    }

    // True only when the epgs entry keyed by getDayOfMonthFromTimestamp of the current time holds
    // an item flagged isPlaying whose stop lies after getCurrentTimeStamp(); a missing key gives
    // null and so false. It decides whether the guide icon is shown and shrinks the title box by
    // 40 dp.
    val hasCurrentEpg = run {
        val day = getDayOfMonthFromTimestamp(getCurrentTimeStamp())
        val currentEpg = channel.epgs[day]?.firstOrNull { it.isPlaying && it.stop > getCurrentTimeStamp() }
        currentEpg != null
    }

    Box(
        modifier = Modifier
            .background(backgroundColor)
    ) {
        // Keyed on the list-open flag, so it runs on first composition and again each time the
        // flag flips, re-requesting focus only for the card whose id equals focusItemId.
        LaunchedEffect(isListOpened.value) {
            if (focusItemId == channel.channelId) requester.requestFocus()
        }
        // On this row, combinedClickable's onClick calls onSelected, then onRightPressed, then
        // re-requests focus for this row; its long click toggles the favorite and then calls
        // onLongPress.
        Row(
            modifier = Modifier
                .focusRequester(requester)
                .size(cardTotalWidth.dp, 60.dp)
                .onFocusChanged {
                    // Written on every focus event, gained or lost, and drives the row background
                    // and the focus colours passed to the number card, favorite icon and progress
                    // bar; only a gain is reported upward.
                    isFocused.value = it.isFocused
                    if (it.isFocused) {
                        onFocusChanged(channel.channelId)
                    }
                }
                .onKeyEvent {
                    // Reads the Android key code from the wrapped native event so it can be
                    // compared with the KeyEvent DPAD constants.
                    val keyCode = it.nativeKeyEvent.keyCode
                    if (it.type == KeyEventType.KeyDown) {
                        // isLongPress is set on a repeated centre key-down once the key is held
                        // past the long-press timeout, so a held key toggles the favorite from
                        // here and flags the press so its release will not select.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && it.nativeKeyEvent.isLongPress) {
                            channel.onChangeFavorite()
                            isHandled.value = true
                        }
                        // Every centre key-down, short or long, is consumed; selection waits for
                        // the release.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                            return@onKeyEvent true
                        // Left leaves the decision to onLeftPressed: true consumes the event,
                        // while false lets the key travel on.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            return@onKeyEvent onLeftPressed()
                        }
                        // Right notifies the caller but returns false, so the event is left
                        // unconsumed after the callback runs.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            onRightPressed()
                            return@onKeyEvent false
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        // On a centre event that is not a key-down, a short press selects, while
                        // after a long press the flag swallows this release. The flag is cleared
                        // either way so the next press starts fresh. For example, down then up
                        // gives one onSelected; down, down flagged as a long press, then up gives
                        // one favorite toggle and no selection.
                        if (!isHandled.value)
                            onSelected()
                        isHandled.value = false
                        return@onKeyEvent true
                    }

                    // Any other key, or a non-key-down event for a key other than centre, is left
                    // unconsumed.
                    return@onKeyEvent false
                }
                .focusable()
                .combinedClickable(
                    onClick = {
                        onSelected()
                        onRightPressed()
                        requester.requestFocus()
                    },
                    onLongClick = {
                        channel.onChangeFavorite()
                        onLongPress()
                    }
                )
                .background(
                    if (isFocused.value) primary else
                        Color.Transparent
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The logo is requested at 400 px and falls back to the card drawable if loading
            // fails; without a logo a 10 dp spacer is used instead, and the title width formula
            // subtracts 44 or 10 depending on which branch runs.
            if (isWithImage) {
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current).data(channel.streamIcon)
                        .size(400).build(),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(4.dp)
                        .size(40.dp),
                    error = painterResource(id = R.drawable.ic_xplus_card_icon)
                )
            } else {
                Spacer(modifier = Modifier.width(10.dp))
            }

            Column(
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Row(
                        verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start
                    ) {
                        ChannelNumberCard(channel.number, isFocused.value)
                        Spacer(modifier = Modifier.width(4.dp))
                        // Title box width is 220 minus 40 if the guide icon shows, minus 30 if the
                        // channel is a favorite, and minus 44 with a logo or 10 without. With all
                        // three it is 220-40-30-44 = 106 dp; with none it is 220-0-0-10 = 210 dp.
                        // The one-line title ellipsizes inside that width.
                        Box(
                            modifier = Modifier
                                .width(
                                    (220 - (if (hasCurrentEpg) 40 else 0) - (if (channel.isFavoriteState.value) 30 else 0) - (if (isWithImage) 44 else 10)).dp
                                )
                        ) {
                            Text(
                                text = channel.streamTitle.toString(),
                                fontSize = 14.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }
                    }
                    // Trailing icons: FavoriteIcon receives the favorite and focus states, and the
                    // guide icon appears only when hasCurrentEpg is true.
                    Row(
                        verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start
                    ) {
                        FavoriteIcon(channel.isFavoriteState.value, isFocused.value)
                        if (hasCurrentEpg) {
                            Box {
                                Icon(
                                    painter = painterResource(R.drawable.ic_ebg),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .clickable {  }
                                )
                            }
                        }
                    }
                }
                // Title and progress start empty and at 0 and are replaced only when some guide
                // entry covers the current time.
                var title = ""
                var progress = remember { 0f }
                try {
                    val now = System.currentTimeMillis()
                    // Searches the entries of every key, not only the current day's, for the first
                    // entry whose start and stop bracket System.currentTimeMillis(). If none
                    // matches, first throws and the catch leaves the defaults.
                    val currentEpg = channel.epgs.values.flatten().first {
                        it.start <= now && it.stop >= now
                    }
                    title = currentEpg.title
                    // Elapsed fraction of the programme: with start 1000, stop 5000 and now 2000,
                    // this gives 1000 / 4000 = 0.25.
                    progress = ((now - currentEpg.start).toFloat() / (currentEpg.stop - currentEpg.start))
                } catch (_: Throwable) {

                }
                // Programme title at 8 sp, clipped to one line; it is empty when no entry covers
                // the current time.
                Text(
                    text = title,
                    color = Color.White,
                    fontSize = 8.sp,
                    overflow = TextOverflow.Clip,
                    maxLines = 1
                )
                Spacer(modifier = Modifier.height(4.dp))
                // The fill turns white while the row is focused, because the row background is
                // then primary, and uses primary otherwise.
                ProgressBar(
                    progress,
                    if (isFocused.value) {
                        Color.White
                    } else {
                        primary
                    },
                )
            }
        }
    }
}

/**
 * Favorites-list variant. A long centre press or long click only calls onLongPress instead of
 * toggling the favorite here, a click does not call onRightPressed, and the press-handled flag is
 * reset per press from repeatCount.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun FavoriteChannelCard(
    channel: ChannelUiDto,
    isListOpened: MutableState<Boolean>,
    focusItemId: Int,
    currentProgress: Float,
    isWithImage: Boolean,
    onLongPress: () -> Unit,
    selectedIndex: MutableState<Int>,
    hasRecord: Boolean,
    onFocusChanged: (Int) -> Unit,
    onLeftPressed: () -> Boolean,
    onRightPressed: () -> Unit,
    onSelected: () -> Unit,
) {
    val isFocused = remember { mutableStateOf(focusItemId == channel.channelId) }
    val requester = remember {
        FocusRequester()
    }
    // Starts true and is cleared only by this card's own first centre key-down. A centre release
    // that arrives without a matching key-down on this card, such as a press begun before focus
    // landed here, therefore does not select.
    val isHandled = remember {
        mutableStateOf(true)
    }

    val backgroundColor = if (selectedIndex.value == channel.channelId) {
        selectionColor
    } else {
        Color.Transparent
    }

    val hasCurrentEpg = run {
        val day = getDayOfMonthFromTimestamp(getCurrentTimeStamp())
        val currentEpg = channel.epgs[day]?.firstOrNull { it.isPlaying && it.stop > getCurrentTimeStamp() }
        currentEpg != null
    }
    Box(
        modifier = Modifier
            .background(backgroundColor)
    ) {
        val focusManager = LocalFocusManager.current
        LaunchedEffect(isListOpened.value) {
            if (focusItemId == channel.channelId) requester.requestFocus()
        }
        Row(
            modifier = Modifier
                .focusRequester(requester)
                .size(cardTotalWidth.dp, 60.dp)
                .onFocusChanged {
                    isFocused.value = it.isFocused
                    if (it.isFocused) {
                        onFocusChanged(channel.channelId)
                    }
                }
                .onKeyEvent {
                    val keyCode = it.nativeKeyEvent.keyCode
                    if (it.type == KeyEventType.KeyDown) {
                        // The long press is handed to onLongPress, and the flag is set so the
                        // release skips onSelected.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && it.nativeKeyEvent.isLongPress) {
                            onLongPress()
                            isHandled.value = true
                        }
                        // Only the first centre key-down of a press clears the flag, so a long
                        // press keeps it set until the release.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                            if (it.nativeKeyEvent.repeatCount == 0) isHandled.value = false
                            return@onKeyEvent true
                        }
                        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            return@onKeyEvent onLeftPressed()
                        }
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            onRightPressed()
                            return@onKeyEvent false
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        // Example: a down with repeat 0 clears the flag, so the up calls
                        // onSelected. A down with repeat 0 followed by a long-press down sets the
                        // flag, so the up skips onSelected. In both cases the flag ends false.
                        if (!isHandled.value)
                            onSelected()
                        isHandled.value = false
                        return@onKeyEvent true
                    }

                    return@onKeyEvent false
                }
                .focusable()
                .combinedClickable(
                    onClick = {
                        onSelected()
                        requester.requestFocus()
                    },
                    onLongClick = {
                        onLongPress()
                    }
                )
                .background(
                    if (isFocused.value) primary else
                        Color.Transparent
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            if (isWithImage) {
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current).data(channel.streamIcon)
                        .size(400).build(),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(4.dp)
                        .size(40.dp),
                    error = painterResource(id = R.drawable.ic_xplus_card_icon)
                )
            } else {
                Spacer(modifier = Modifier.width(10.dp))
            }

            Column(
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Row(
                        verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start
                    ) {
                        ChannelNumberCard(channel.number, isFocused.value)
                        Spacer(modifier = Modifier.width(4.dp))
                        Box(
                            modifier = Modifier
                                .width(
                                    (220 - (if (hasCurrentEpg) 40 else 0) - (if (channel.isFavoriteState.value) 30 else 0) - (if (isWithImage) 44 else 10)).dp
                                )
                        ) {
                            Text(
                                text = channel.streamTitle.toString(),
                                fontSize = 14.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }
                    }
                    Row(
                        verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start
                    ) {
                        // Same trailing icons as the regular card, except that the guide icon
                        // carries no click modifier here.
                        FavoriteIcon(channel.isFavoriteState.value, isFocused.value)
                        if (hasCurrentEpg) {
                            Box {
                                Icon(
                                    painter = painterResource(R.drawable.ic_ebg),
                                    contentDescription = null
                                )
                            }
                        }
                    }
                }
                var title = ""
                // This 2 dp gap sits above the programme title, while the regular card puts its 4
                // dp gap between the title and the bar.
                Spacer(modifier = Modifier.height(2.dp))
                var progress = remember { 0f }
                try {
                    val now = System.currentTimeMillis()
                    // Same lookup as in ChannelCard: the first entry of any key that spans the
                    // current epoch time, or the defaults when first throws.
                    val currentEpg = channel.epgs.values.flatten().first {
                        it.start <= now && it.stop >= now
                    }
                    title = currentEpg.title
                    progress = ((now - currentEpg.start).toFloat() / (currentEpg.stop - currentEpg.start))
                } catch (_: Throwable) {

                }
                Text(
                    text = title,
                    color = Color.White,
                    fontSize = 8.sp,
                    overflow = TextOverflow.Clip,
                    maxLines = 1
                )
                ProgressBar(
                    progress,
                    if (isFocused.value) {
                        Color.White
                    } else {
                        primary
                    },
                )
            }
        }
    }
}


/**
 * Draws a 200 dp by 2 dp rounded dark slate track with a fill 200 times currentProgress wide: 0.25
 * fills 50 dp, and 0 shows only the track.
 */
@Composable
fun ProgressBar(currentProgress: Float, color: Color) {
    Box(
        modifier = Modifier
            .width(200.dp)
            .height(2.dp)
            .background(darkSlateGray, RoundedCornerShape(2.dp))
    ) {
        // The fill is drawn inside the track box from its top-left corner, in the colour the
        // caller passes.
        Box(
            modifier = Modifier
                .width((200f * currentProgress).dp)
                .height(2.dp)
                .background(color)
        )
    }
}
