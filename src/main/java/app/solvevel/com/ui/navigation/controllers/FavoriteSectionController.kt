/*
 * Holds the favourites section's state as Compose state and flows: the channel list, the selected
 * channel, day and programme, and the playable the player observes. getFavoriteChannels loads the
 * list off the main thread. playNewChannel then sets the playable and the selection and passes the
 * channel to changeChannelsEpg. That method loads the channel's per-day guide and picks a day
 * through changeSelectionDate. All coroutines run on one Main-dispatcher scope, which onDestory
 * cancels.
 */
package app.solvevel.com.ui.navigation.controllers

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.tv.foundation.lazy.list.TvLazyListState

import app.solvevel.com.common.utils.currentDate
import app.solvevel.com.common.utils.getDayOfMonthFromTimestamp
import app.solvevel.com.common.utils.getOneWeekDatesFromDate
import app.solvevel.com.domain.models.Epg
import app.solvevel.com.domain.useCase.GetCategoriesUseCase
import app.solvevel.com.domain.useCase.GetEpgByChannelUseCase
import app.solvevel.com.domain.useCase.GetFavoriteChannelsUseCase
import app.solvevel.com.domain.useCase.UpdateChannelFavoriteStateUseCase
import app.solvevel.com.ui.uiDto.ChannelUiDto
import app.solvevel.com.ui.uiDto.Playable
import app.solvevel.com.ui.uiDto.toChannelUidDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The favourites counterpart of [LiveSectionController]: one list of favourite channels, its EPG
 * and the playable the favourite screen's player follows. Favourites are toggled through each
 * channel's own onChangeFavorite.
 */
class FavoriteSectionController(
    private val getFavoriteChannelsUseCase: GetFavoriteChannelsUseCase,
    private val updateChannelFavoriteStateUseCase: UpdateChannelFavoriteStateUseCase,
    private val getEpgByChannelUseCase: GetEpgByChannelUseCase,
    private val getCategoriesUseCase: GetCategoriesUseCase) {

    /**
     * This is computed once, when the controller is built. The day ids passed to
     * changeSelectionDate index this list.
     */
    val date = getOneWeekDatesFromDate(currentDate.time)
    /**
     * Compose state written in launches here is written on the main thread. Blocking work is moved
     * to IO explicitly.
     */
    private val controllerScope = CoroutineScope(Dispatchers.Main)

    val playableFlow = MutableStateFlow<Playable?>(null)
    var selectedChannelId = mutableIntStateOf(-1)
    var selectedEpgId = mutableIntStateOf(-1)
    var selectedDayId = mutableIntStateOf(-1)
    var isChannelListOpened = mutableStateOf(true)
    /**
     * This is a plain field, not Compose state, so writing it triggers no recomposition.
     */
    var currentFocusItemId = -1

    var channelsTvColumnState = TvLazyListState()
    var channelsColumnState = LazyListState()
    var egpColumnState = TvLazyListState()

    val channels = mutableStateOf<List<ChannelUiDto>>(listOf())
    /**
     * The map is keyed by day of month, because changeSelectionDate looks days up that way.
     */
    var channelsEpgs = mutableStateOf(mapOf<Int, List<Epg>>())
    val epgs = mutableStateOf<List<Epg>>(listOf())
    val epgSelectedChannel = mutableStateOf<ChannelUiDto?>(null)

    /**
     * Reloads the favourites; when nothing plays yet, or the playing channel is no longer a
     * favourite, the last selected (else the first) favourite plays.
     */
    fun getFavoriteChannels() {
        controllerScope.launch {
            try {
                // If the load fails, the previous list stays in place and the steps below still
                // run on it.
                channels.value = withContext(Dispatchers.IO) { getFavoriteChannelsUseCase() }
                    .map { it.toChannelUidDto() }
            } catch (e: Throwable) {}
            checkIfEmpty()
            // For example, with selected id 7 and favourites 3 and 9, id 7 is missing.
            // selectedIndex gives -1, playLastChannel coerces it to 0, and channel 3 plays.
            if (channels.value.isNotEmpty() &&
                (playableFlow.value == null || channels.value.none { it.channelId == selectedChannelId.intValue })) {
                playLastChannel()
            }
        }
    }

    /**
     * With no favourites nothing is left to play or show.
     */
    fun checkIfEmpty() {
        if (channels.value.isNotEmpty()) return
        playableFlow.value = null
        selectedChannelId.intValue = -1
        epgSelectedChannel.value = null
        channelsEpgs.value = mapOf()
        epgs.value = listOf()
    }

    /**
     * The store runs in the background, so the list drops the un-favourited channel at once
     * instead of reading the favourites again.
     */
    fun changeFavorite(channel: ChannelUiDto) {
        channel.onChangeFavorite()
        // This relies on onChangeFavorite having already updated isFavoriteState, and it drops
        // every channel whose state is false, not just this one. A removed channel that is playing
        // keeps playing unless the list becomes empty.
        channels.value = channels.value.filter { it.isFavoriteState.value }
        checkIfEmpty()
    }

    fun playNewChannel(channel: ChannelUiDto, channelIndex: Int, fromBackGround: Boolean = false) {
        playableFlow.value = Playable.makePlayableFromChannel(channel)
        selectedChannelId.intValue = channel.channelId
        currentFocusItemId = channel.channelId
        // The EPG list follows the playing favourite.
        changeChannelsEpg(channel)
        if (fromBackGround) {
            controllerScope.launch {
                try {
                    channelsColumnState.scrollToItem(channelIndex)
                } catch (e: Throwable) {}
            }
        }
    }

    private fun selectedIndex() = channels.value.indexOfFirst { it.channelId == selectedChannelId.intValue }

    private fun playAt(index: Int) {
        channels.value.getOrNull(index)?.let { playNewChannel(it, index, true) }
    }

    /**
     * At the last favourite, getOrNull yields null and nothing happens, since the list does not
     * wrap around. With no selection, -1 + 1 plays the first favourite.
     */
    fun playNextChannel() {
        playAt(selectedIndex() + 1)
    }

    /**
     * With no selection, or at the first favourite, the index is negative and nothing plays.
     */
    fun playPrevChannel() {
        playAt(selectedIndex() - 1)
    }

    /**
     * Plays the selected favourite again, e.g. after a catch-up programme; the first one when the
     * selection is gone.
     */
    fun playLastChannel() {
        playAt(selectedIndex().coerceAtLeast(0))
    }

    fun changeSelectionDate(id: Int) {
        selectedDayId.intValue = id
        try {
            // For example, id 3 gives date[3], then its day of month, say 14, then
            // channelsEpgs[14]. A missing day gives an empty list. An id outside date is caught,
            // which leaves epgs unchanged although selectedDayId is already set.
            epgs.value = channelsEpgs.value[getDayOfMonthFromTimestamp(date[id].time)] ?: listOf()
        } catch (e: Throwable) {}
    }

    fun changeChannelsEpg(channel: ChannelUiDto) {
        epgSelectedChannel.value = channel
        channelsEpgs.value = channel.epgs
        epgs.value = listOf()
        // epgs is cleared first, so an unmatched day never shows the previous channel's
        // programmes. Day index 3 is chosen on every channel change.
        changeSelectionDate(3)
    }

    fun onDestory() {
        // Once the scope is cancelled, every later launch here is dropped, including scrolls and
        // reloads.
        controllerScope.cancel()
    }
}
