/*
 * Moshi adapter that turns any API envelope into an EncryptedResponse with text data, and writes
 * it back as a two-key map.
 */
package app.solvevel.com.data.remote.remoteDtos

import com.squareup.moshi.FromJson
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson

/**
 * Moshi cannot build Kotlin classes reflectively, so the envelope is read as a map. A `data` that
 * is not a string is written back to JSON text, for Gson to parse later.
 */
class EncryptedResponseAdapter {

    private val valueAdapter = Moshi.Builder().build().adapter(Any::class.java)

    @FromJson
    fun fromJson(json: Map<String, @JvmSuppressWildcards Any?>): EncryptedResponse {
        val data = json["data"]
        // Only a JSON true counts as encrypted. A missing flag, false, or a string such as "true"
        // reads as plain.
        return EncryptedResponse(
            is_encrypted = json["is_encrypted"] == true,
            data = data as? String ?: valueAdapter.toJson(data)
        )
    }

    @ToJson
    fun toJson(response: EncryptedResponse): Map<String, Any?> =
        mapOf("is_encrypted" to response.is_encrypted, "data" to response.data)
}
