/*
 * Looks up one channel through the repository. The result is null when the repository finds no
 * channel with that id.
 */
package app.solvevel.com.domain.useCase

import app.solvevel.com.domain.models.ChannelWithEpg
import app.solvevel.com.domain.repo.Repository

class GetChannelByIdUseCase(private val repository: Repository) {
    suspend operator fun invoke(channelId: Int): ChannelWithEpg? = repository.getChannelById(channelId)
}
