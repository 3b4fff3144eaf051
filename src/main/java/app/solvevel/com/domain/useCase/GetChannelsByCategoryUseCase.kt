/*
 * Two channel queries passed to the repository: one category's channels by id, or every channel of
 * the unlocked categories for a combined list. Both results carry EPG data and a favourite
 * callback.
 */
package app.solvevel.com.domain.useCase

import app.solvevel.com.domain.models.ChannelWithEpg
import app.solvevel.com.domain.repo.Repository

/**
 * Channels sorted by number; their onChangeFavorite stores the mark as
 * UpdateChannelFavoriteStateUseCase does.
 */
class GetChannelsByCategoryUseCase(private val repository: Repository) {
    suspend operator fun invoke(categoryId: Int): List<ChannelWithEpg> =
        repository.getChannelsByCategory(categoryId)

    /**
     * Every channel of the unlocked categories.
     */
    suspend fun getGodCategoryChannels(): List<ChannelWithEpg> = repository.getAllChannels()
}
