package app.solvevel.com.data.local.localDto

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A stream failure waiting for UploadWorker.
 */
@Entity(tableName = "stream_errors")
data class StreamErrorLocalDto(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val reason: String,
    val url: String,
)
