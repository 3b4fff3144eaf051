package app.solvevel.com.data.local.localDto

import androidx.room.Entity

/**
 * One programme; a channel has at most one programme starting at a given time, so a re-sync
 * replaces rather than duplicates.
 */
@Entity(tableName = "epgs", primaryKeys = ["channelId", "start"])
data class EpgLocalDto(
    val channelId: Int,
    val title: String,
    val start: Long,
    val stop: Long,
)
