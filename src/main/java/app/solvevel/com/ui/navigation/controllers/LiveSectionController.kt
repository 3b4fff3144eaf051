/*
 * Holds the state behind a live TV screen: the category list, the channels of the chosen category,
 * the playing channel and the EPG shown for one chosen day. The UI observes this state through
 * Compose state objects and the playableFlow StateFlow. Construction reads the saved UI data,
 * starts the category load and restores the last category and channel. If that fails, it falls
 * back to the synthetic all-channels category with id -2. Channel lists come through
 * getChannelsUiDto, and playNewChannel is the shared path for switching channels: it saves the
 * selection and reloads the EPG for day index 3.
 */
package app.solvevel.com.ui.navigation.controllers

import android.util.Log
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.tv.foundation.lazy.list.TvLazyListState

import app.solvevel.com.common.utils.currentDate
import app.solvevel.com.common.utils.getDayOfMonthFromTimestamp
import app.solvevel.com.common.utils.getOneWeekDatesFromDate
import app.solvevel.com.domain.models.Category
import app.solvevel.com.domain.models.ChannelWithEpg
import app.solvevel.com.domain.models.Epg
import app.solvevel.com.domain.useCase.AccessUiLastSavedDataUseCase
import app.solvevel.com.domain.useCase.GetCategoriesUseCase
import app.solvevel.com.domain.useCase.GetChannelsByCategoryUseCase
import app.solvevel.com.ui.uiDto.ChannelUiDto
import app.solvevel.com.ui.uiDto.Playable
import app.solvevel.com.ui.uiDto.toChannelUidDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The three use cases are the only data sources; lastUiData must be declared before the state
 * fields below because their initializers read it.
 */
class LiveSectionController(
    private val accessUiLastSavedDataUseCase: AccessUiLastSavedDataUseCase,
    val getCategoriesUseCase: GetCategoriesUseCase,
    val getChannelsByCategoryUseCase: GetChannelsByCategoryUseCase) {

    /**
     * changeSelectionDate indexes this list by day id, and every channel change passes index 3.
     */
    val date = getOneWeekDatesFromDate(currentDate.time)
    /**
     * Coroutines launched here run on the main thread unless given another dispatcher, so state
     * writes without withContext still happen on Main.
     */
    private val controllerScope = CoroutineScope(Dispatchers.Main)

    /**
     * Read once at construction; storeLastAccessedData copies it each time, so fields it doesn't
     * override keep their startup values.
     */
    private var lastUiData = accessUiLastSavedDataUseCase.invoke()

    var selectedCategoryId = mutableIntStateOf(
        lastUiData.lastAccessedCategoryId
    )
    var selectedChannelId = mutableIntStateOf(
        lastUiData.lastAccessedChannelId
    )
    val playableFlow = MutableStateFlow<Playable?>(
        null
    )
    /**
     * Both stay -1 until changeSelectionDate first runs.
     */
    var selectedEpgId = mutableIntStateOf(-1)
    var selectedLiveDayId = mutableIntStateOf(-1)

    var isLiveCategoryListOpened = mutableStateOf(true)
    var isLiveChannelListOpened = mutableStateOf(false)

    /**
     * Scroll positions are seeded from the saved first-visible items so the lists reopen where
     * they were left.
     */
    var categoryColumnState  = LazyListState(lastUiData.categoryFirstVisibleItem)
    var channelsTvColumnState  = TvLazyListState(lastUiData.channelFirstVisibleItem)
    var channelsColumnState  = LazyListState(lastUiData.channelFirstVisibleItem)
    /**
     * Updated by playNewChannel to the played channel's position, then used by scrollToIndex and
     * saved by storeLastAccessedData.
     */
    var channelFirstVisibleIndex  = lastUiData.channelFirstVisibleItem
    var egpColumnState  = TvLazyListState()
    /**
     * Keyed by day of month as returned by getDayOfMonthFromTimestamp; changeSelectionDate picks
     * the entry for the chosen day.
     */
    var channelsEpgs = mutableStateOf(
        mapOf<Int, List<Epg>>()
    )

    /**
     * Starts as a category id, but playNewChannel overwrites it with a channel id.
     */
    var liveListCurrentFocusItemId  = lastUiData.lastAccessedCategoryId

    val categories = mutableStateOf<List<Category>>(
        listOf()
    )
    val channels = mutableStateOf<List<ChannelUiDto>>(listOf())
    val epgs = mutableStateOf<List<Epg>>(listOf())
    val epgSelectedChannel = mutableStateOf<ChannelUiDto?>(null)

    init {
        initialize()
    }

    /**
     * Both calls only launch coroutines, so the restore doesn't wait for the category list; its
     * fallback fetches categories itself.
     */
    private fun initialize(){
        getCategories()
        restoreLastAccessedData()
    }
    private fun restoreLastAccessedData(){
        controllerScope.launch {
            try {

                // Throwing here, or any failure below, routes to the catch block, which selects the
                // all-channels entry and plays its first channel.
                if (lastUiData.lastAccessedCategoryId == -1 || lastUiData.lastAccessedChannelId == -1){
                    throw Error("")
                }

                // selectedCategoryId and selectedChannelId already hold these saved ids from their
                // initializers, so this path doesn't set them.
                val allCategoryChannels = getChannelsUiDto(lastUiData.lastAccessedCategoryId).await()

                // Indexing the first element makes an empty channel list throw into the fallback.
                allCategoryChannels[0].categoryId

                channels.value = allCategoryChannels

                // first throws when the saved channel is no longer in the category, which also
                // leads to the fallback.
                val selectedChannel = allCategoryChannels.first { it.channelId == lastUiData.lastAccessedChannelId  }
                playableFlow.value = Playable.makePlayableFromChannel(selectedChannel)
                epgSelectedChannel.value = selectedChannel
                channelsEpgs.value = selectedChannel.epgs

                changeSelectionDate(3)
            }catch (e:Throwable){
                try {
                    // getCategoriesDef always prepends the id -2 entry, so categoryList[0] is that
                    // entry and this loads every channel. This path plays without calling
                    // playNewChannel, so nothing is stored and the EPG isn't refreshed. If this
                    // also fails, the inner catch leaves the state unchanged.
                    val categoryList = getCategoriesDef().await()
                    val allCategoryChannels = getChannelsUiDto(categoryList[0].id).await()
                    channels.value = allCategoryChannels
                    val firstChannel = allCategoryChannels[0]
                    playableFlow.value = Playable.makePlayableFromChannel(firstChannel)
                    selectedCategoryId.intValue = -2
                    selectedChannelId.intValue = firstChannel.channelId
                }catch (e:Throwable){}
            }
        }
    }

    fun getCategories(){

        // The use case runs on IO; the result is written back on Main.
        controllerScope.launch(Dispatchers.IO) {

            val categoryList = getCategoriesUseCase.invoke(false)

            // The displayed list uses this name, while getCategoriesDef builds the same id -2
            // entry named differently. The isLocked setter ignores writes, so it always reads
            // false.
            val godCategory = object : Category{
                override val id = -2
                override val index = -2
                override val name = "TODOS CANAIS"
                override val type = "all"
                override var isLocked: Boolean
                    get() = false
                    set(value) {}
            }

            withContext(Dispatchers.Main){
                categories.value = listOf(godCategory) + categoryList
            }

        }
    }

    /**
     * Same list as getCategories but returned as a Deferred for callers that need to await it, and
     * not written to categories.
     */
    private fun getCategoriesDef() : Deferred<List<Category>> {
        return controllerScope.async(Dispatchers.IO) {
            val godCategory = object : Category{
                override val id = -2
                override val index = -2
                override val name = "All"
                override val type = "all"
                override var isLocked: Boolean
                    get() = false
                    set(value) {}
            }
            return@async listOf(godCategory).plus(
                getCategoriesUseCase.invoke(false)
            )
        }
    }

    // The latest category fetch; a new one cancels it, so an earlier fetch cannot finish last.
    private var channelsJob : Job? = null

    fun getChannelsOfCategory(id : Int){

        // Cleared at once so the old category's channels aren't shown while the new ones load.
        channels.value = listOf()

        channelsJob?.cancel()
        channelsJob = controllerScope.launch {

            val categoryChannels = getChannelsUiDto(id).await()

            withContext(Dispatchers.Main){
                channels.value = categoryChannels
            }
        }
    }

     /**
      * Maps each ChannelWithEpg from getChannels to the UI model.
      */
     private fun getChannelsUiDto(categoryId : Int) : Deferred<List<ChannelUiDto>>{

        return controllerScope.async {

            withContext(Dispatchers.Main){
                Log.d("mmmmmmmmmm", "enterd2")
                Log.d("mmmmmmmmmm", "enterd2")
            }

            return@async getChannels(categoryId).await().map {
                it.toChannelUidDto()
            }
        }
    }

    private fun getChannels(categoryId : Int) : Deferred<List<ChannelWithEpg>> {

        return controllerScope.async {

            // -2 is the synthetic "all channels" category
            return@async if (categoryId != -2){
                getChannelsByCategoryUseCase.invoke(categoryId)
            }
            else{
                getChannelsByCategoryUseCase.getGodCategoryChannels()
            }
        }
    }

    /**
     * first throws when the selected category no longer exists. The catch then selects
     * categories.value[0], the all-channels entry once loaded, and plays its first channel. An
     * empty category list makes that lookup throw too, and nothing changes. On success,
     * getChannelsOfCategory launches its own job, which this coroutine doesn't await.
     */
    fun refreshChannels(){

        controllerScope.launch {

            try {

                getCategoriesDef().await().first {
                    it.id == selectedCategoryId.intValue
                }

                getChannelsOfCategory(
                    selectedCategoryId.intValue
                )

            }catch (e:Throwable){
                try {
                    val firstCategory = categories.value[0]
                    selectedCategoryId.intValue = firstCategory.id
                    val allCategoryChannels = getChannelsUiDto(firstCategory.id).await()
                    channels.value = allCategoryChannels
                    val firstChannel = allCategoryChannels[0]
                    playNewChannel(firstChannel, 0)
                }catch (e:Throwable){}
            }
        }
    }

    fun tryPlayChannelFromNumber(number : Int){
        try {
            controllerScope.launch {
                // The lookup always searches all channels, so a number outside the current
                // category still plays. The list then switches to all channels.
                val channelsList = getChannelsByCategoryUseCase.getGodCategoryChannels()
                    .map { it.toChannelUidDto() }
                // This position in the all-channels list becomes the scroll index; -1 means no
                // channel has that number, and nothing happens.
                val channelIndex = channelsList.indexOfFirst { it.number == number }

                if (channelIndex != -1){
                    withContext(Dispatchers.Main){
                        channels.value = channelsList
                        selectedCategoryId.intValue = -2
                        channels.value = channelsList
                        playNewChannel(channelsList[channelIndex], channelIndex, true)
                    }
                }
            }
        }catch (e:Throwable){}
    }

    /**
     * If the selected channel isn't listed, selectedIndex is -1, so index 0 is played: the first
     * channel. On the last channel the index is out of range, the exception is swallowed and
     * nothing changes.
     */
    fun playNextChannel(){
        val selectedIndex = channels.value.indexOfFirst {
            it.channelId == selectedChannelId.intValue
        }
        try {
            val nextChannel = channels.value[selectedIndex + 1]
            // The scroll index is the played channel's own position in the list.
            playNewChannel(nextChannel, selectedIndex + 1,true)
        }catch (e:Throwable){}
    }

    fun playPrevChannel(){
        val selectedIndex = channels.value.indexOfFirst {
            it.channelId == selectedChannelId.intValue
        }
        try {
            // There is no wrap-around: on the first channel this asks for index -1, which throws
            // and is ignored.
            val prevChannel = channels.value[selectedIndex - 1]
            playNewChannel(prevChannel, selectedIndex - 1,true)
        }catch (e:Throwable){}
    }

    /**
     * scrollToItem suspends, so it needs a coroutine; it restores the list to the last played
     * channel's position.
     */
    fun scrollToIndex(){
        controllerScope.launch {
            withContext(Dispatchers.Main){
                try {
                    channelsColumnState.scrollToItem(channelFirstVisibleIndex)
                }catch (e:Throwable){}
            }
        }
    }

    fun playNewChannel(channel : ChannelUiDto, channelIndex : Int, fromBackGround: Boolean = false){

        // playableFlow must be set before storeLastAccessedData, which reads it with !!.
        playableFlow.value = Playable.makePlayableFromChannel(channel)
        selectedChannelId.intValue = channel.channelId
        liveListCurrentFocusItemId = channel.channelId
        // channelsEpgs must be set before changeSelectionDate, which reads it.
        channelsEpgs.value = channel.epgs
        channelFirstVisibleIndex = channelIndex

        storeLastAccessedData(channel)

        changeSelectionDate(3)

        // Scrolling is only done when the channel changed from outside the list (number, next or
        // previous), so the list catches up with the playing channel.
        if (fromBackGround){
            controllerScope.launch {
                withContext(Dispatchers.Main){
                    try {
                        Log.d("llllllllllllljjj", "asdasdasd")
                        channelsColumnState.scrollToItem(index = channelIndex)
                    }catch (e:Throwable){}
                }
            }
        }

    }

    private fun storeLastAccessedData(channel : ChannelUiDto){
        // The stored channel id and name come from playableFlow, and chName gets the stream url.
        // The scroll positions come from the category list state and channelFirstVisibleIndex.
        val lastUiDataToStore = lastUiData.copy(
            lastAccessedCategoryId = selectedCategoryId.intValue,
            lastAccessedChannelId = playableFlow.value!!.channelId,
            categoryFirstVisibleItem = categoryColumnState.firstVisibleItemIndex,
            channelFirstVisibleItem = channelFirstVisibleIndex,
            chName = playableFlow.value!!.url
        )
        accessUiLastSavedDataUseCase.invoke(
            lastUiDataToStore
        )
    }

    fun changeSelectionDate(id : Int){

        // The day id is set even when the lookup below fails.
        selectedLiveDayId.intValue = id
        try {
            // For example, with id 3, the date at index 3 gives its day of month, such as 14, and
            // channelsEpgs[14] is shown, or an empty list when there is none. An id outside the
            // date list throws and is ignored, leaving epgs unchanged.
            val selectedDate = date[id].time
            val channelEpg = channelsEpgs.value[getDayOfMonthFromTimestamp(selectedDate)] ?: listOf()

            epgs.value = channelEpg
        }catch (e:Throwable){}
    }

    /**
     * Shows another channel's EPG without playing it. epgs is cleared first, so a failed lookup
     * shows nothing instead of the previous channel's entries.
     */
    fun changeChannelsEpg(channel: ChannelUiDto){
        epgSelectedChannel.value = channel
        channelsEpgs.value = channel.epgs
        epgs.value = listOf()
        changeSelectionDate(3)
    }

    fun playLastChannel(){
        val selectedChannelIndex = channels.value.indexOfFirst {
            it.channelId == selectedChannelId.intValue
        }
        // A selected channel outside the listed category is played from the all-channels list,
        // which is then listed, as for a channel picked by number.
        if (selectedChannelIndex == -1) {
            controllerScope.launch {
                val allChannels = getChannelsUiDto(-2).await()
                val index = allChannels.indexOfFirst { it.channelId == selectedChannelId.intValue }
                if (index == -1) return@launch
                channels.value = allChannels
                selectedCategoryId.intValue = -2
                playNewChannel(allChannels[index], index, true)
            }
            return
        }
        // Found in the current list: replayed in place without scrolling.
        playNewChannel(channels.value[selectedChannelIndex], selectedChannelIndex)
    }

    /**
     * After cancel, coroutines launched in this scope no longer run, so the controller can't be
     * reused.
     */
    fun onDestory(){
        controllerScope.cancel()
    }
}
