/*
 * Forwards a favourite toggle to the repository. Its parameters match the (Int, Boolean) shape of
 * ChannelWithEpg.onChangeFavorite.
 */
package app.solvevel.com.domain.useCase

import app.solvevel.com.domain.repo.Repository

/**
 * Stores the mark, updates the cache and tells the backend; a failed POST is ignored.
 */
class UpdateChannelFavoriteStateUseCase(private val repository: Repository) {
    suspend operator fun invoke(channelId: Int, isFavorite: Boolean) =
        repository.updateChannelFavoriteState(channelId, isFavorite)
}
