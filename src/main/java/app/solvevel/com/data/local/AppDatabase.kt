/*
 * Room database of the four local tables, reached through a single DAO; changing any entity's
 * columns requires raising the version.
 */
package app.solvevel.com.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import app.solvevel.com.data.local.localDto.CategoryLocalDto
import app.solvevel.com.data.local.localDto.ChannelLocalDto
import app.solvevel.com.data.local.localDto.EpgLocalDto
import app.solvevel.com.data.local.localDto.StreamErrorLocalDto

@Database(
    entities = [CategoryLocalDto::class, ChannelLocalDto::class, EpgLocalDto::class, StreamErrorLocalDto::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun dao(): AppDao
}
