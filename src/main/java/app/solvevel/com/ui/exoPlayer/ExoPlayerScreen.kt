/*
 * Shows a full-screen media3 PlayerView for a controller object, sends TV remote D-pad keys and
 * back presses to that controller, and overlays a channel info bar. The PlayerView is built once
 * per composition, bound to the controller's player and handed back through controller.playerView.
 * Its controller-visibility listener keeps a local flag that both BackHandlers and the centre key
 * read. When the controller's info-bar flag is set and the current playable is not an EPG item,
 * the screen finds the programme airing now and the one listed after it, and passes them with the
 * elapsed fraction to InfoBar. InfoBar lays these out using DateBox and ProgressBarFill, while a
 * lifecycle observer plays, pauses and finally releases the player as the host lifecycle moves.
 */
package app.solvevel.com.ui.exoPlayer

import android.content.res.Resources
import android.view.KeyEvent
import android.view.View
import androidx.activity.compose.BackHandler
import androidx.annotation.OptIn
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_FILL
import androidx.media3.ui.PlayerView
import androidx.media3.ui.PlayerView.SHOW_BUFFERING_NEVER
import androidx.tv.material3.Text

import app.solvevel.com.R
import app.solvevel.com.common.utils.convertTimestampToDateTime
import app.solvevel.com.domain.models.Epg
import app.solvevel.com.ui.theme.darkSlateGray
import app.solvevel.com.ui.theme.primary
import app.solvevel.com.ui.uiDto.Playable

import coil.compose.AsyncImage

/**
 * Reads the .value of controller.playableState, drawerOpenState, hasController and
 * isInfoBarAppears during composition. The player belongs to the controller but is released here
 * on ON_DESTROY.
 */
@OptIn(UnstableApi::class)
@Composable
fun ExoPlayerScreen(
    controller: ExoPLayerController,
) {
    val context = LocalContext.current
    // True while the PlayerView's own controller overlay is visible. It is set by the visibility
    // listener and by a centre press, and cleared by the first BackHandler.
    var isControllerAppears by remember {
        mutableStateOf(false)
    }
    val owner = LocalLifecycleOwner.current
    // remember keeps one PlayerView for the life of this composition, so the key handler, the
    // BackHandlers and the lifecycle observer all act on the same view. It is created with the
    // context and lifecycle owner of the first composition.
    val view = remember {
        PlayerView(context).apply {
            resizeMode = RESIZE_MODE_FILL
            useController = false
            setViewTreeLifecycleOwner(owner)
            player = controller.player

            useController = true
            controllerAutoShow = false
            // The buffering spinner is never drawn, and with auto-show off the overlay appears
            // only when showController is called, as the centre key does below.
            setShowBuffering(SHOW_BUFFERING_NEVER)
            setControllerVisibilityListener(PlayerView.ControllerVisibilityListener {
                // The flag follows whether the controller is shown.
                isControllerAppears = (it == View.VISIBLE)
            })
        }
    }
    // Runs on every recomposition, handing the same remembered view to the controller each time.
    controller.playerView = view
    Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
        // The two handlers are never enabled together, since the second needs the flag false. Back
        // first hides the overlay, and only once it is hidden does back on an EPG playable go to
        // onRequestBack.
        BackHandler(
            enabled = isControllerAppears
        ) {
            isControllerAppears = false
            view.hideController()
        }
        BackHandler(enabled = controller.playableState.value?.isEpg == true && !isControllerAppears) {
           controller.onRequestBack()
        }
        // Focus is withdrawn from the player while the controller's drawer is open, so this key
        // handler gets no D-pad keys then.
        AndroidView(
            factory = {
                view
            },
            modifier = Modifier
                .fillMaxSize()
                .focusable(enabled = !controller.drawerOpenState.value)
                .onKeyEvent {
                    // Both ACTION_DOWN and ACTION_UP events arrive here, and each branch below
                    // picks which of them acts.
                    val event = (it.nativeKeyEvent)
                    // With hasController set, a centre press (down or up) opens the overlay and is
                    // consumed at once, so the onLeft branch never sees centre in that mode.
                    // Without it, up and down call onDown and onUp on release and are not
                    // consumed.
                    if (controller.hasController.value) {
                        if (event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                            view.showController()
                            isControllerAppears = true
                            return@onKeyEvent true
                        }
                    } else {
                        if (event.action == KeyEvent.ACTION_UP) {
                            if (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                controller.onDown()
                            }
                            if (event.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                controller.onUp()
                            }
                        }
                    }
                    // Left and centre are consumed. Right is passed on after onRight so default
                    // focus handling still sees it. Like up and down, they act on key release only.
                    if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT || event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        // Only the release calls onLeft, but the press is consumed too, so no
                        // other handler sees the keystroke. Centre reaches here only when
                        // hasController is false, and then acts like left.
                        if (event.action == KeyEvent.ACTION_UP) controller.onLeft()
                        return@onKeyEvent true
                    }
                    if (event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.action == KeyEvent.ACTION_UP) {
                        controller.onRight()
                    }
                    return@onKeyEvent false
                }
        )
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.Start
        ) {
            // Everything below is recomputed from the wall clock each time this block composes, so
            // the bar shows the state as of that composition.
            if (controller.isInfoBarAppears.value) {
                // With no playable, or an EPG item, only this Column's content is left; the
                // DisposableEffect below is still composed.
                val playable = (controller.playableState.value?.takeIf { !it.isEpg }) ?: return@Column
                // Missing fields fall back to an empty string or channel number 0 rather than
                // hiding the bar.
                val name = playable.channelName ?: ""
                val number = playable.channelNumber ?: 0
                val imageInfo = playable.imageUrl ?: ""
                val categoryName = playable.categoryName ?: ""
                val now = System.currentTimeMillis()
                // Null when the playable has no EPG list, -1 when no item's range contains now.
                // Both bounds are inclusive, so if one item stops and the next starts exactly at
                // now, the earlier one in list order wins.
                val currentEpgIndex = playable.epgList?.indexOfFirst {
                    (it.start <= now) && (it.stop >= now)
                }

                // Fraction of the current item already elapsed: with start 1000, stop 5000 and now
                // 2000 this gives 1000 / 4000 = 0.25. A null list or no matching item throws
                // inside the try, and the catch gives 0f.
                val epgProgress = try {
                    val currentEpg = playable.epgList!!.first {
                        (it.start <= now) && (it.stop >= now)
                    }
                    val progress = now - currentEpg.start
                    val total = currentEpg.stop - currentEpg.start
                    progress.toFloat() / total.toFloat()
                } catch (t: Throwable) {
                    0f
                }
                // Reuses the index found above, so it agrees with the item used for progress; null
                // when there is no list or no match.
                val currentEpg = try {
                    if (currentEpgIndex != null && currentEpgIndex != -1) {
                        playable.epgList!![currentEpgIndex]
                    } else {
                        null
                    }
                } catch (t: Throwable) {
                    null
                }
                // Takes the next item in list order, with no check of its times. When the current
                // item is last, index + 1 lies past the end, the lookup throws, and the catch
                // turns that into null.
                val nextEpg = try {
                    if (currentEpgIndex != null && currentEpgIndex != -1 && currentEpgIndex <= playable.epgList!!.lastIndex) {
                        playable.epgList!![currentEpgIndex + 1]
                    } else {
                        null
                    }
                } catch (t: Throwable) {
                    null
                }

                InfoBar(
                    name = name,
                    number = number,
                    imageInfo = imageInfo,
                    categoryName = categoryName,
                    currentProgress = epgProgress,
                    currentEpg = currentEpg,
                    nextEpg = nextEpg
                )
            }
        }
    }
    // Keyed on the lifecycle owner, so if the owner changes the old observer is removed and a new
    // one is added. The observer captures the remembered view and the controller's player.
    DisposableEffect(key1 = owner) {
        val lifecycleEventObserver = LifecycleEventObserver { _, event ->
            when (event) {
                // Resume restarts playback and forwards onResume to the PlayerView. Pause and stop
                // only pause, so playback picks up again on the next resume.
                Lifecycle.Event.ON_RESUME -> {
                    controller.player.play()
                    view.onResume()
                }

                Lifecycle.Event.ON_PAUSE -> {
                    controller.player.pause()
                }

                Lifecycle.Event.ON_STOP -> {
                    controller.player.pause()
                }

                // Releasing here ends the player for good, since a released media3 player can't be
                // played again.
                Lifecycle.Event.ON_DESTROY -> {
                    controller.player.pause()
                    controller.player.release()
                }
                else -> Unit
            }
        }
        owner.lifecycle.addObserver(lifecycleEventObserver)
        // Removing the observer on dispose keeps a screen that has left composition from still
        // driving the player.
        onDispose { owner.lifecycle.removeObserver(lifecycleEventObserver) }
    }
}

/**
 * A stateless 100 dp strip at 70% opaque black: a logo, then number and name, category, the
 * progress line, and two rows for the now and next items. Each row has a fixed label cell, the
 * title or N/A, and start and stop boxes when the item exists.
 */
@Composable
fun InfoBar(
    name: String,
    number: Int,
    categoryName: String,
    imageInfo: String,
    currentProgress: Float,
    currentEpg: Epg?,
    nextEpg: Epg?
) {
    // All three are dp. marginStart is the gap between elements and the title row's vertical
    // padding, titleWidth is the label cell that lines both titles up, and middleSpace is the gap
    // around the 1 dp divider.
    val marginStart = 4
    val titleWidth = 60
    val middleSpace = 3
    Row (
        modifier = Modifier
            .height(100.dp)
            .fillMaxWidth()
            .background(color = Color.Black.copy(alpha = 0.7f)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ){
        // When the image URL is empty or fails to load, the error drawable is shown instead.
        AsyncImage(
            model = imageInfo,
            contentDescription = null,
            modifier = Modifier.size(50.dp),
            error = painterResource(id = R.drawable.ic_xplus_card_icon),
        )

        Spacer(modifier = Modifier.width(marginStart.dp))

        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            Row(
                modifier = Modifier.padding(vertical = marginStart.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ){
                Text(
                    text = number.toString(),
                    color = primary,
                )
                Spacer(modifier = Modifier.width(marginStart.dp))
                Text(text = name)
            }
            Text(
                text = categoryName,
                color = primary
            )
            ProgressBarFill(currentProgress = currentProgress, color = primary)
            Spacer(modifier = Modifier.height(6.dp))

            Row (
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ){

                Row (
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ){

                    Box(modifier = Modifier.width((titleWidth).dp), contentAlignment = Alignment.CenterStart) {
                        Text(
                            text = stringResource(id = R.string.playing_now),
                            color = primary,
                            fontSize = 10.sp,
                            maxLines = 1
                        )
                    }
                    Spacer(modifier = Modifier.width(marginStart.dp))
                    Text(
                        text = currentEpg?.title?:"N/A",
                        color = Color.White,
                        fontSize = 10.sp,
                    )
                }

                // Without a current item, a small Spacer stands in for the time boxes, so the
                // SpaceBetween row still has two children.
                if (currentEpg != null){
                    Row (
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ){

                        DateBox(date = convertTimestampToDateTime(currentEpg.start))
                        Spacer(modifier = Modifier.width(marginStart.dp))
                        DateBox(date = convertTimestampToDateTime(currentEpg.stop))
                    }
                }else {
                    Spacer(modifier = Modifier.width(marginStart.dp))
                }
            }
            Spacer(modifier = Modifier.height(middleSpace.dp))
            Box (modifier = Modifier.fillMaxWidth().height(1.dp).background(Color.Gray))
            Spacer(modifier = Modifier.height(middleSpace.dp))
            Row (
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ){

                Row (
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ){

                    Box(modifier = Modifier.width((titleWidth).dp), contentAlignment = Alignment.CenterStart) {
                        Text(
                            text = stringResource(id = R.string.next),
                            color = primary,
                            fontSize = 10.sp,
                        )
                    }
                    Spacer(modifier = Modifier.width(marginStart.dp))
                    Text(
                        text = nextEpg?.title?:"N/A",
                        color = Color.White,
                        fontSize = 10.sp,
                    )
                }

                if (nextEpg != null){
                    Row (
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ){

                        DateBox(date = convertTimestampToDateTime(nextEpg.start))
                        Spacer(modifier = Modifier.width(marginStart.dp))
                        DateBox(date = convertTimestampToDateTime(nextEpg.stop))
                    }
                }else {
                    Spacer(modifier = Modifier.width(marginStart.dp))
                }
            }
        }
        Column (
            modifier = Modifier.fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ){

        }
    }
}

/**
 * Grey rounded label for one formatted time string.
 */
@Composable
fun DateBox(date: String){
    Box(modifier = Modifier.background(Color.Gray, RoundedCornerShape(4.dp))) {
        Text(text = date, fontSize = 9.sp)
    }
}

/**
 * Converts a pixel count to whole dp by dividing by the system display density and truncating:
 * 1080 px at density 2.625 gives 411. It reads the system resources, not the composition's
 * density.
 */
val Int.toDp: Int
    get() = (this / Resources.getSystem().displayMetrics.density).toInt()

/**
 * Draws a 2 dp track across the full width, plus a fill whose width is the measured track width
 * times currentProgress.
 */
@Composable
fun ProgressBarFill(currentProgress: Float, color: Color) {
    // Starts at 0, so the first frame draws no fill. onGloballyPositioned then stores the measured
    // width in dp, and that state change recomposes the fill at its real width.
    val maxWidth = remember { mutableIntStateOf(0) }
    Box (
        modifier = Modifier
            .onGloballyPositioned {
                maxWidth.intValue = it.size.width.toDp
            }
            .fillMaxWidth()
            .height(2.dp)
            .background(darkSlateGray, RoundedCornerShape(2.dp))

    ) {
        // With a track 960 dp wide and progress 0.25 the fill is 240 dp, while progress 0 leaves
        // the track empty.
        Box(
            modifier = Modifier
                .width((maxWidth.intValue * currentProgress).dp)
                .height(2.dp)
                .background(color)
        )
    }
}
