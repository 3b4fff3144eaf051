/*
 * Outcome of a task: loading, a value, or a failure message that may be null.
 */
package app.solvevel.com.common.utils

sealed class TaskResult<out T> {
    object Loading : TaskResult<Nothing>()
    data class Success<T>(val data: T) : TaskResult<T>()
    data class Failure(val message: String?) : TaskResult<Nothing>()
}
