/*
 * A stored category. The lock is mutable so the repository can flip it on cached rows without
 * rebuilding the list.
 */
package app.solvevel.com.data.local.localDto

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.solvevel.com.domain.models.Category

@Entity(tableName = "categories")
data class CategoryLocalDto(
    @PrimaryKey override val id: Int,
    // "index" is an SQL keyword
    @ColumnInfo(name = "category_index") override val index: Int,
    override val name: String,
    override val type: String,
    override var isLocked: Boolean,
) : Category
