package app.solvevel.com.data.remote.remoteDtos

/**
 * The envelope of every API answer. [data] is JSON text, encrypted when [is_encrypted] is set.
 */
data class EncryptedResponse(
    val is_encrypted: Boolean,
    val data: String,
)
