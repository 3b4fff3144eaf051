/*
 * Renders the programme guide column shared by the live and favourite sections: a row of day cells
 * above a TV lazy column of that day's programmes. The two public entry points only choose which
 * controller supplies the date list, selection state, guide, scroll state and playable flow to the
 * private EpgColumn. Choosing a day calls back into the controller, which replaces epgs. Choosing
 * an ended programme fetches a catch-up URL, writes a new playable into the controller's flow and
 * hides the drawer.
 */
package app.solvevel.com.ui.navigation.uiComponents.epg

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.foundation.lazy.list.TvLazyColumn
import androidx.tv.foundation.lazy.list.TvLazyListState
import androidx.tv.material3.Text
import app.solvevel.com.domain.models.Epg
import app.solvevel.com.domain.useCase.AccessMediaPlayerUseCase
import app.solvevel.com.ui.navigation.NavigationViewModel
import app.solvevel.com.ui.navigation.controllers.DrawerController
import app.solvevel.com.ui.theme.primary
import app.solvevel.com.ui.theme.selectionColor
import app.solvevel.com.ui.uiDto.Playable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * The programmes of the live section's EPG channel for the chosen day (seven days, today at index
 * 3). An ended programme plays as catch-up through the live section's playable.
 */
@Composable
fun EgpList(navController: NavigationViewModel) {
    val controller = navController.liveSectionTvController
    // Nothing is drawn until the live controller has a channel whose guide it should show.
    if (controller.epgSelectedChannel.value == null) return
    EpgColumn(
        date = controller.date,
        selectedDayId = controller.selectedLiveDayId,
        onDaySelected = controller::changeSelectionDate,
        epgs = controller.epgs.value,
        selectedEpgId = controller.selectedEpgId,
        state = controller.egpColumnState,
        playableFlow = controller.playableFlow,
        drawerController = navController.drawerController
    )
}

/**
 * The same list for the favourites section.
 */
@Composable
fun FavoriteEgpList(navController: NavigationViewModel) {
    val controller = navController.favoriteSectionController
    // changeChannelsEpg sets this channel, and checkIfEmpty clears it when no favourites remain,
    // which hides the column. Days here are tracked in selectedDayId rather than
    // selectedLiveDayId.
    if (controller.epgSelectedChannel.value == null) return
    EpgColumn(
        date = controller.date,
        selectedDayId = controller.selectedDayId,
        onDaySelected = controller::changeSelectionDate,
        epgs = controller.epgs.value,
        selectedEpgId = controller.selectedEpgId,
        state = controller.egpColumnState,
        playableFlow = controller.playableFlow,
        drawerController = navController.drawerController
    )
}

@Composable
private fun EpgColumn(
    date: List<Date>,
    selectedDayId: MutableIntState,
    onDaySelected: (Int) -> Unit,
    epgs: List<Epg>,
    selectedEpgId: MutableIntState,
    state: TvLazyListState,
    playableFlow: MutableStateFlow<Playable?>,
    drawerController: DrawerController
) {
    // Resolved from Koin on composition and used only to look up catch-up URLs.
    val accessMediaPlayerUseCase: AccessMediaPlayerUseCase = koinInject()
    val scope = rememberCoroutineScope()
    // Remembered so each formatter is built once while EpgColumn stays composed. The day pattern
    // puts the weekday above the two-digit day, for example Mon above 05 in an English locale,
    // which fits the cells' two-line limit.
    val dayFormat = remember { SimpleDateFormat("EEE\ndd", Locale.getDefault()) }
    val timeFormat = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }

    Column(modifier = Modifier.width(300.dp).padding(horizontal = 4.dp)) {
        Row {
            // id is the position in date. The controller maps it to a day of month to find that
            // day's programmes.
            date.forEachIndexed { id, day ->
                EpgCell(dayFormat.format(day), selectedDayId.intValue == id, false, Modifier.width(41.dp)) {
                    onDaySelected(id)
                }
            }
        }
        TvLazyColumn(state = state) {
            // selectedEpgId stores a row index into the current epgs rather than a programme id.
            items(count = epgs.size) { index ->
                val epg = epgs[index]
                EpgCell(
                    timeFormat.format(Date(epg.start)) + "  " + epg.title,
                    selectedEpgId.intValue == index,
                    epg.isPlaying,
                    Modifier.width(292.dp)
                ) {
                    // Only programmes that have ended can be watched again.
                    if (epg.stop < System.currentTimeMillis()) {
                        // The row is highlighted at once, before the URL lookup finishes.
                        selectedEpgId.intValue = index
                        // This scope ends when EpgColumn leaves the composition, so a lookup still
                        // running at that point never sets the playable.
                        scope.launch {
                            val url = accessMediaPlayerUseCase.getCatchUpUrl(epg.channelId, epg.start, epg.stop)
                            // isEpg marks catch-up playback. channelName is given the programme
                            // title, and the list holds just this programme.
                            playableFlow.value = Playable(
                                epg.channelId, url, isEpg = true, channelName = epg.title, epgList = listOf(epg)
                            )
                            // The player takes focus and shows its own controls.
                            drawerController.vanishDrawer()
                        }
                    }
                }
            }
        }
    }
}

/**
 * Focused cells are primary, the selected one selectionColor; the running programme is bold with
 * a dot in front.
 */
@Composable
private fun EpgCell(text: String, isSelected: Boolean, isPlaying: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // Focus is tracked per cell so that a focused cell can be painted over the selection colour.
    val isFocused = remember { mutableStateOf(false) }
    // background comes after clickable and before padding, so the colour also fills the padded
    // area.
    Text(
        text = if (isPlaying) "\u25CF $text" else text,
        modifier = modifier
            .onFocusChanged { isFocused.value = it.isFocused }
            .clickable(onClick = onClick)
            .background(if (isFocused.value) primary else if (isSelected) selectionColor else Color.Transparent)
            .padding(4.dp),
        color = Color.White,
        fontSize = 12.sp,
        fontWeight = if (isPlaying) FontWeight.Bold else FontWeight.Normal,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2
    )
}
