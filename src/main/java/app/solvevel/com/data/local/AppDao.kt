/*
 * Room queries for the categories, channels, programmes and pending stream errors tables. The two
 * replace methods swap a whole table in one transaction.
 */
package app.solvevel.com.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.solvevel.com.data.local.localDto.CategoryLocalDto
import app.solvevel.com.data.local.localDto.ChannelLocalDto
import app.solvevel.com.data.local.localDto.EpgLocalDto
import app.solvevel.com.data.local.localDto.StreamErrorLocalDto

/**
 * Blocking calls: the repository runs them on the IO dispatcher.
 */
@Dao
abstract class AppDao {

    @Query("SELECT * FROM categories")
    abstract fun getCategories(): List<CategoryLocalDto>

    /**
     * Touches only the lock column, so a category's other fields stay as the last sync left them;
     * an unknown id changes nothing.
     */
    @Query("UPDATE categories SET isLocked = :isLocked WHERE id = :id")
    abstract fun updateCategoryLock(id: Int, isLocked: Boolean)

    @Query("DELETE FROM categories")
    abstract fun deleteCategories()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertCategories(categories: List<CategoryLocalDto>)

    /**
     * Delete and insert commit together: if the insert throws, the delete is rolled back too.
     */
    @Transaction
    open fun replaceCategories(categories: List<CategoryLocalDto>) {
        deleteCategories()
        insertCategories(categories)
    }

    @Query("SELECT * FROM channels")
    abstract fun getChannels(): List<ChannelLocalDto>

    @Query("UPDATE channels SET isFavorite = :isFavorite WHERE channelId = :channelId")
    abstract fun updateFavorite(channelId: Int, isFavorite: Boolean)

    @Query("DELETE FROM channels")
    abstract fun deleteChannels()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertChannels(channels: List<ChannelLocalDto>)

    @Transaction
    open fun replaceChannels(channels: List<ChannelLocalDto>) {
        deleteChannels()
        insertChannels(channels)
    }

    @Query("SELECT * FROM epgs")
    abstract fun getEpgs(): List<EpgLocalDto>

    /**
     * Keyed by channel and start time, so a programme sent again overwrites its row; programmes
     * not sent again are never removed here.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertEpg(epgs: List<EpgLocalDto>)

    @Query("SELECT * FROM stream_errors")
    abstract fun getStreamErrors(): List<StreamErrorLocalDto>

    /**
     * The id is generated, so each report becomes a new row.
     */
    @Insert
    abstract fun insertStreamError(error: StreamErrorLocalDto)

    /**
     * Only the given ids are deleted, so errors saved after they were read survive.
     */
    @Query("DELETE FROM stream_errors WHERE id IN (:ids)")
    abstract fun deleteStreamErrors(ids: List<Int>)
}
