/*
 * Runs stream-error uploads under WorkManager, so they happen in the background and do not depend
 * on the caller staying alive. sendRequest schedules the work, and doWork performs it through the
 * repository.
 */
package app.solvevel.com.services

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.solvevel.com.domain.repo.Repository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Uploads the stored stream errors to the backend; they are dropped once it accepted them, and the
 * work is retried later when it did not.
 */
class UploadWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params), KoinComponent {

    /**
     * Injected from Koin because WorkManager builds the worker with only a context and parameters.
     */
    private val repository: Repository by inject()

    /**
     * Result.retry makes WorkManager run the work again later with backoff.
     */
    override suspend fun doWork(): Result =
        if (repository.uploadStreamErrors()) Result.success() else Result.retry()

    companion object {
        private const val WORK_NAME = "upload_stream_errors"

        fun sendRequest(context: Context) {
            // A fixed name with KEEP means that while an upload is queued or running, new requests
            // are ignored. Many errors therefore lead to at most one pending upload.
            WorkManager.getInstance(context).enqueueUniqueWork(
                WORK_NAME,
                ExistingWorkPolicy.KEEP,
                OneTimeWorkRequestBuilder<UploadWorker>().build()
            )
        }
    }
}
