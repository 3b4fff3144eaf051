/*
 * Returns the channels currently marked favourite, with EPG data and the favourite callback, from
 * the repository.
 */
package app.solvevel.com.domain.useCase

import app.solvevel.com.domain.models.ChannelWithEpg
import app.solvevel.com.domain.repo.Repository

class GetFavoriteChannelsUseCase(private val repository: Repository) {
    suspend operator fun invoke(): List<ChannelWithEpg> = repository.getFavoriteChannels()
}
