/*
 * Turns the throwing settings download into a Boolean result.
 */
package app.solvevel.com.domain.useCase

import app.solvevel.com.domain.repo.Repository

class UpdateSettingsUseCase(private val repository: Repository) {
    /**
     * False when the download failed; the stored settings are kept then.
     */
    suspend operator fun invoke(): Boolean = try {
        repository.updateLocalSettings()
        true
    } catch (e: Throwable) {
        false
    }
}
