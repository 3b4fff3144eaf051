/*
 * Records stream failures without making the caller suspend.
 */
package app.solvevel.com.domain.useCase

import app.solvevel.com.domain.models.StreamError
import app.solvevel.com.domain.repo.Repository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Stores a stream failure for UploadWorker; returns before the write is done.
 */
class AccessErrorsUseCase(private val repository: Repository) {
    operator fun invoke(error: StreamError) {
        // Each call creates a new scope that nothing holds or cancels. The write therefore
        // continues even after the calling screen is gone.
        CoroutineScope(Dispatchers.IO).launch { repository.addStreamError(error) }
    }
}
