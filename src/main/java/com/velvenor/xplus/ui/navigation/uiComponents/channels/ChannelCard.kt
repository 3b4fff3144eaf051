/*
 * Draws the rows of a TV channel list: each card shows an optional logo, the channel number, the
 * title, favourite and guide icons, the programme airing now and a ProgressBar of how far it has
 * run. The caller owns focus and selection. It passes the focused id and the selected id, and a
 * card asks for focus whenever isListOpened flips while its channelId matches. Cards report focus
 * back through onFocusChanged. D-pad keys go to callbacks: centre release selects unless a long
 * press was handled. The two cards differ in what a long press does and in how the long-press flag
 * is kept.
 */
package com.velvenor.xplus.ui.navigation.uiComponents.channels

import android.view.KeyEvent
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
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.velvenor.xplus.common.utils.getCurrentTimeStamp
import com.velvenor.xplus.common.utils.getDayOfMonthFromTimestamp
import com.velvenor.xplus.ui.sharedUi.ChannelNumberCard
import com.velvenor.xplus.ui.sharedUi.FavoriteIcon
import com.velvenor.xplus.ui.theme.darkSlateGray
import com.velvenor.xplus.ui.theme.primary
import com.velvenor.xplus.ui.theme.selectionColor
import com.velvenor.xplus.ui.uiDto.ChannelUiDto

/**
 * Row width in dp for both cards. The title box widths below start from their own 220 base, so
 * changing this value does not resize the title.
 */
const val cardTotalWidth = 250
/**
 * Row for the full channel list. A D-pad centre long press toggles the favourite directly through
 * channel.onChangeFavorite. A touch long click toggles it and also calls onLongPress. A click
 * selects, calls onRightPressed and pulls focus back onto this row.
 */
@Composable
fun ChannelCard(
    channel: ChannelUiDto,
    isListOpened:MutableState<Boolean>,
    focusItemId: Int,
    currentProgress: Float,
    isWithImage: Boolean,
    onLongPress: () -> Unit,
    selectedIndex: MutableState<Int>,
    hasRecord: Boolean,
    onFocusChanged: (Int) -> Unit,
    onLeftPressed: () -> Boolean,
    onRightPressed: () -> Unit,
    onSelected: () -> Unit
) {
    // Looks up today's guide list by the day-of-month key of the current timestamp and takes the
    // first entry flagged isPlaying that has not yet stopped. It is null when there is no list for
    // today or nothing matches; then the guide icon is hidden and the title box gains 40 dp.
    val playingEpg = channel.epgs[getDayOfMonthFromTimestamp(getCurrentTimeStamp())]
        ?.find {
            it.isPlaying && it.stop > getCurrentTimeStamp()
        }
    // Only the first composition's guess comes from focusItemId; this value is not keyed, so every
    // later value comes from real focus events in onFocusChanged.
    val isFocused = remember { mutableStateOf(focusItemId == channel.channelId) }
    val focusRequester = remember { FocusRequester() }
    // Set when a centre long press has toggled the favourite, so the KeyUp that ends that press
    // does not also select the channel.
    val isLongClickHandled = remember { mutableStateOf(false) }


    // selectedIndex holds a channelId, not a list position, so the highlight follows the channel
    // wherever it sits in the list. The focused row paints primary over this colour.
    Box(
        modifier = Modifier
            .background(if (selectedIndex.value == channel.channelId) selectionColor else Color.Transparent)
    ) {
        // Keyed on isListOpened.value, so this runs on first composition and again each time the
        // list opens or closes. Only the card whose id equals focusItemId asks for focus.
        LaunchedEffect(isListOpened.value) {
            if (focusItemId == channel.channelId) {
                focusRequester.requestFocus()
            }
        }
        Row(
            modifier = Modifier
                .focusRequester(focusRequester)
                .size(cardTotalWidth.dp, 60.dp)
                .onFocusChanged {
                    isFocused.value = it.isFocused
                    if (it.isFocused) {
                        // Only gaining focus is reported; losing it just clears the local flag.
                        onFocusChanged(channel.channelId)
                    }

                }
                .onKeyEvent { event ->
                    val keyCode = event.nativeKeyEvent.keyCode
                    if (event.type == KeyEventType.KeyDown) {
                        // Android marks the KeyDown that crosses the long-press timeout with
                        // isLongPress. This toggles the favourite and falls through to the centre
                        // branch below, which consumes the event.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.nativeKeyEvent.isLongPress) {
                            channel.onChangeFavorite()
                            isLongClickHandled.value = true


                        }
                        // Every centre KeyDown is consumed here, whether short or long. Selection
                        // waits for the release in the branch below.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                            return@onKeyEvent true
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            // The caller decides whether left is consumed, for example to keep
                            // focus in the list or let it leave.
                            return@onKeyEvent onLeftPressed()
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            // The callback runs but the event is not consumed, so default focus
                            // movement to the right still happens.
                            onRightPressed()
                            return@onKeyEvent false
                        }

                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        // Reached on a centre KeyUp. A short press selects. After a long press the
                        // flag suppresses selection once and is reset here, so the next short
                        // press works again.
                        if (!isLongClickHandled.value) {
                            onSelected()
                        }
                        isLongClickHandled.value = false
                        return@onKeyEvent true
                    }
                    // Up, down and any other keys are not consumed, so normal focus traversal
                    // moves through the list.
                    false

                }
                .focusable()
                .combinedClickable(
                    onLongClick = {

                        channel.onChangeFavorite()
                        onLongPress()
                    },
                    onClick = {
                        onSelected()
                        onRightPressed()
                        focusRequester.requestFocus()
                    }
                )

                .background(
                    if (isFocused.value) primary else Color.Transparent
                ), horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The logo is decoded at 400 px but drawn at 40 dp with 4 dp padding. A failed load
            // shows the app's card icon. Without a logo a 10 dp spacer keeps the text off the
            // edge.
            if (isWithImage) {
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(channel.streamIcon)
                        .size(400)
                        .build(),
                    contentDescription = null,
                    modifier = Modifier

                        .padding(4.dp)

                        .size(40.dp),
                    error = painterResource(id = R.drawable.ic_xplus_card_icon)
                )
            } else {
                Spacer(
                    modifier = Modifier
                        .width(10.dp)
                )
            }
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        ChannelNumberCard(channel.number, isFocused.value)
                        Spacer(
                            modifier = Modifier.width(4.dp)
                        )
                        // Shrinks the title to leave room for the optional icons. For example,
                        // with a programme playing, a favourite and a logo: 220 − 40 − 30 − 44 =
                        // 106 dp. With none of these: 220 − 10 = 210 dp.
                        Box(
                            modifier = Modifier.width(
                                (220 - (if (playingEpg != null) 40 else 0) -
                                        (if (channel.isFavoriteState.value) 30 else 0) - if (isWithImage) 44 else 10).dp
                            )
                        ) {
                            Text(
                                text = channel.streamTitle,
                                fontSize = 14.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }
                    }

                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Reading isFavoriteState.value here and in the width above means a
                        // favourite toggle recomposes the row and reflows the title.
                        FavoriteIcon(channel.isFavoriteState.value, isFocused.value)
                        // The guide icon appears only while playingEpg is non-null. Its empty
                        // clickable handles touches on the icon without doing anything.
                        playingEpg?.let {
                            Box(
                            ) {
                                Icon(
                                    painter = painterResource(id = R.drawable.ic_ebg),
                                    contentDescription = null,
                                    modifier = Modifier.clickable { }
                                )
                            }

                        }
                    }
                }

                var currentTitle = ""
                // This local shadows the currentProgress parameter, so the bar always shows the
                // value computed just below. It starts at 0f each composition.
                var currentProgress = remember { 0f }
                try {
                    val currentTimeInMillis = System.currentTimeMillis()
                    // Searches every day's list, not only today's, for an entry whose start and
                    // stop both include the current millisecond. first throws when none matches,
                    // and the catch leaves the title empty and the progress at 0.
                    val currentEpg = channel.epgs.values.flatten().first {
                        it.start <= currentTimeInMillis && it.stop >= currentTimeInMillis
                    }
                    currentTitle = currentEpg.title
                    // Share of the programme elapsed. For example, start 10:00, stop 11:00, now
                    // 10:15 gives 15 min / 60 min = 0.25. Because both bounds are inclusive, the
                    // result runs from 0 at start to 1 at stop.
                    currentProgress =
                        (currentTimeInMillis - currentEpg.start).toFloat()
                            .div((currentEpg.stop - currentEpg.start).toFloat())
                } catch (e: Throwable) {
                    // no programme running now: keep empty title and zero progress
                }
                Text(
                    text = currentTitle,
                    color = Color.White,
                    fontSize = 8.sp,
                    overflow = TextOverflow.Clip,
                    maxLines = 1
                )

                // ChannelCard puts its 4 dp gap between the programme title and the bar.
                // FavoriteChannelCard puts a 2 dp gap above the title instead.
                Spacer(modifier = Modifier.height(4.dp))
                // White on the focused primary background, primary on the unfocused one.
                ProgressBar(currentProgress, if (isFocused.value) Color.White else primary)

            }

        }
    }
}

/**
 * Row for the favourites list, laid out like ChannelCard. Every long press, by key or touch, goes
 * only to onLongPress, and a click selects without calling onRightPressed.
 */
@Composable
fun FavoriteChannelCard(
    channel: ChannelUiDto,
    isListOpened:MutableState<Boolean>,
    focusItemId: Int,
    currentProgress: Float,
    isWithImage: Boolean,
    onLongPress: () -> Unit,
    selectedIndex: MutableState<Int>,
    hasRecord: Boolean,
    onFocusChanged: (Int) -> Unit,
    onLeftPressed: () -> Boolean,
    onRightPressed: () -> Unit,
    onSelected: () -> Unit
) {
    val playingEpg = channel.epgs[getDayOfMonthFromTimestamp(getCurrentTimeStamp())]
        ?.find {
            it.isPlaying && it.stop > getCurrentTimeStamp()
        }
    val isFocused = remember { mutableStateOf(focusItemId == channel.channelId) }
    val focusRequester = remember { FocusRequester() }
    // Starts true, so the first centre KeyUp seen with no KeyDown here does not select. Such a
    // stray release can come from a press that began on another element.
    val isLongClickHandled = remember { mutableStateOf(true) }


    Box(
        modifier = Modifier
            .background(if (selectedIndex.value == channel.channelId) selectionColor else Color.Transparent)
    ) {
        val manager = LocalFocusManager.current
        LaunchedEffect(isListOpened.value) {
            if (focusItemId == channel.channelId) {
                focusRequester.requestFocus()
            }
        }
        Row(
            modifier = Modifier
                .focusRequester(focusRequester)
                .size(cardTotalWidth.dp, 60.dp)
                .onFocusChanged {
                    isFocused.value = it.isFocused
                    if (it.isFocused) {
                        onFocusChanged(channel.channelId)
                    }

                }
                .onKeyEvent { event ->
                    val keyCode = event.nativeKeyEvent.keyCode
                    if (event.type == KeyEventType.KeyDown) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.nativeKeyEvent.isLongPress) {
                            // Unlike ChannelCard, the caller decides what a long press does here.
                            onLongPress()

                            isLongClickHandled.value = true


                        }
                        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                            // Only the first centre KeyDown of a press clears the flag, so a long
                            // press keeps it set and its release does not select.
                            if (event.nativeKeyEvent.repeatCount == 0) isLongClickHandled.value = false
                            // Trace of a long press: the first KeyDown (repeatCount 0) clears the
                            // flag. The repeat with isLongPress calls onLongPress and sets the
                            // flag. Later repeats leave it set, and the release skips onSelected
                            // and resets the flag.
                            return@onKeyEvent true
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            // As in ChannelCard, the caller's result decides whether left is
                            // consumed.
                            return@onKeyEvent onLeftPressed()
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            onRightPressed()
                            return@onKeyEvent false
                        }

                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        // A centre KeyUp selects only if no long press was handled since the last
                        // fresh KeyDown.
                        if (!isLongClickHandled.value) {
                            onSelected()
                        }
                        isLongClickHandled.value = false
                        return@onKeyEvent true
                    }
                    false

                }
                .focusable()
                .combinedClickable(
                    onLongClick = {

                        onLongPress()
                    },
                    onClick = {
                        onSelected()

                        focusRequester.requestFocus()
                    }
                )
                .background(
                    if (isFocused.value) primary else Color.Transparent
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (isWithImage) {
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(channel.streamIcon)
                        .size(400)
                        .build(),
                    contentDescription = null,
                    modifier = Modifier

                        .padding(4.dp)

                        .size(40.dp),
                    error = painterResource(id = R.drawable.ic_xplus_card_icon)
                )
            } else {
                Spacer(
                    modifier = Modifier
                        .width(10.dp)
                )
            }
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        ChannelNumberCard(channel.number, isFocused.value)
                        Spacer(
                            modifier = Modifier.width(4.dp)
                        )
                        // Same width budget as ChannelCard. For example, a favourite with no guide
                        // entry and no logo gets 220 − 30 − 10 = 180 dp.
                        Box(
                            modifier = Modifier.width(
                                (220 - (if (playingEpg != null) 40 else 0) -
                                        (if (channel.isFavoriteState.value) 30 else 0) - if (isWithImage) 44 else 10).dp
                            )
                        ) {
                            Text(
                                text = channel.streamTitle,
                                fontSize = 14.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }
                    }

                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        FavoriteIcon(channel.isFavoriteState.value, isFocused.value)
                        playingEpg?.let {
                            Box(
                            ) {
                                Icon(
                                    painter = painterResource(id = R.drawable.ic_ebg),
                                    contentDescription = null
                                )
                            }

                        }
                    }
                }

                var currentTitle = ""
                Spacer(modifier = Modifier.height(2.dp))

                var currentProgress = remember { 0f }
                // Same lookup as ChannelCard. When no programme spans the current time, the empty
                // title and 0 progress are kept.
                try {
                    val currentTimeInMillis = System.currentTimeMillis()
                    val currentEpg = channel.epgs.values.flatten().first {
                        it.start <= currentTimeInMillis && it.stop >= currentTimeInMillis
                    }
                    currentTitle = currentEpg.title
                    currentProgress =
                        (currentTimeInMillis - currentEpg.start).toFloat()
                            .div((currentEpg.stop - currentEpg.start).toFloat())
                } catch (e: Throwable) {
                    // no programme running now: keep empty title and zero progress
                }
                Text(
                    text = currentTitle,
                    color = Color.White,
                    fontSize = 8.sp,
                    overflow = TextOverflow.Clip,
                    maxLines = 1
                )
                // No spacer comes before the bar here, so it sits directly under the 8 sp
                // programme title.
                ProgressBar(currentProgress, if (isFocused.value) Color.White else primary)

            }

        }
    }
}


/**
 * A 200 × 2 dp dark track with a fill drawn from the left edge at 200 × currentProgress dp. For
 * example, progress 0.25 gives a 50 dp fill, and 0 leaves only the track visible. The cards always
 * pass a colour that contrasts with their current background.
 */
@Composable
fun ProgressBar(currentProgress: Float, color: Color) {


    Box(
        modifier = Modifier
            .width(200.dp)
            .height(2.dp)
            .background(darkSlateGray, RoundedCornerShape(2.dp))
    ) {
        // The fill width scales linearly with currentProgress. The outer Box's fixed 200 dp width
        // bounds how far it can extend.
        Box(
            modifier = Modifier
                .width((200 * currentProgress).dp)
                .height(2.dp)
                .background(color)
        )
    }

}
