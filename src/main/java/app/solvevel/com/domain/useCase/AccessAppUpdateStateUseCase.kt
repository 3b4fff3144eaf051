/*
 * Exposes the repository's up-to-date flag as a plain Flow, which hides its StateFlow type from
 * callers.
 */
package app.solvevel.com.domain.useCase

import app.solvevel.com.domain.repo.Repository
import kotlinx.coroutines.flow.Flow

class AccessAppUpdateStateUseCase(repository: Repository) {
    /**
     * True while the stored data is up to date.
     */
    val asFlow: Flow<Boolean> = repository.appUpdateStateFlow
}
