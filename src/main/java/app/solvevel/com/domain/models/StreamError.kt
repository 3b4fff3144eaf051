/*
 * One stream failure, queued by AccessErrorsUseCase for a later upload.
 */
package app.solvevel.com.domain.models

data class StreamError(val reason: String, val url: String)
