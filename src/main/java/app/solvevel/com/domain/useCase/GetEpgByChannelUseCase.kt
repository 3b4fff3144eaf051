/*
 * Fetches one channel's programmes through the repository, in the same shape as the epg field of
 * ChannelWithEpg.
 */
package app.solvevel.com.domain.useCase

import app.solvevel.com.domain.models.Epg
import app.solvevel.com.domain.repo.Repository

class GetEpgByChannelUseCase(private val repository: Repository) {
    /**
     * The channel's programmes keyed by day of month.
     */
    suspend operator fun invoke(channelId: Int): Map<Int, List<Epg>> = repository.getEpgByChannel(channelId)
}
