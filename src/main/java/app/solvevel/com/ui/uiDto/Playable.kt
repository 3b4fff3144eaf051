/*
 * Holds what the player needs for one channel: its stream URL, display fields, programme guide
 * entries and how far the current programme has run. The companion builds one from a ChannelUiDto
 * by flattening its guide map and finding the entry that spans the present time.
 */
package app.solvevel.com.ui.uiDto

import app.solvevel.com.domain.models.Epg

data class Playable(
    val channelId: Int,
    val url: String,
    val isEpg: Boolean = false,
    val channelName: String? = null,
    val channelNumber: Int? = null,
    val categoryName: String? = null,
    val imageUrl: String? = null,
    val currentProgress: Float = 0.5f,
    val epgList: List<Epg> = emptyList()
){
    companion object{
        fun makePlayableFromChannel(channel: ChannelUiDto):Playable{
           val current =  System.currentTimeMillis()
            val epgList = channel.epgs.values.flatten()
          val currentEpgIndex = epgList.indexOf(
              epgList.find {e->
                    e.start <= current && current <= e.stop
                }
           )
             var currentProgress = 0f
            // No running programme gives index -1; progress then stays 0
            try{
                val currentEpg = epgList[currentEpgIndex]
                // Elapsed share of the programme, e.g. start 1000, stop 3000, now 1500 gives 500 /
                // 2000 = 0.25.
                currentProgress = ((current - currentEpg.start).toFloat()) / (currentEpg.stop - currentEpg.start)
            }catch (_:Throwable){}
            return Playable(channel.channelId,channel.streamUrl,false,channel.streamTitle,channel.number,
                channel.categoryName,channel.streamIcon,currentProgress, epgList)
        }
    }
}
