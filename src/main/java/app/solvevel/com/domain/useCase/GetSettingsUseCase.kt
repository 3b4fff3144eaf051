/*
 * Reads settings from the repository without downloading; UpdateSettingsUseCase refreshes them.
 */
package app.solvevel.com.domain.useCase

import app.solvevel.com.domain.models.SettingModel
import app.solvevel.com.domain.repo.Repository

/**
 * The last downloaded settings; empty values before the first download.
 */
class GetSettingsUseCase(private val repository: Repository) {
    suspend operator fun invoke(): SettingModel = repository.getSettings()
}
