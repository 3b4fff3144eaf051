/*
 * Redeems an activation code. It calls the login endpoint, unwraps the envelope, which may be
 * encrypted, and parses the result. On success it points the shared network wrapper at the
 * returned server. The code serves as both the request argument and the decryption key. Because
 * RetrofitWrapper is a Koin singleton, the base URL and interception set here apply to every later
 * request in the app.
 */
package app.solvevel.com.domain.useCase

import app.solvevel.com.common.utils.EncryptionManager
import app.solvevel.com.data.local.preferences.PrefManager
import app.solvevel.com.data.remote.remoteDtos.EncryptedResponse
import app.solvevel.com.data.remote.remoteDtos.EncryptedResponseAdapter
import app.solvevel.com.data.remote.remoteDtos.login.LoginResponse
import app.solvevel.com.data.remote.retrofit.RetrofitWrapper
import com.google.gson.Gson
import com.squareup.moshi.Moshi

class LoginUseCase(
    private val retrofitWrapper: RetrofitWrapper,
    private val pref: PrefManager,
    private val gson: Gson,
) {
    /**
     * Used only for error bodies, which Retrofit leaves unparsed; successful bodies already arrive
     * as EncryptedResponse.
     */
    private val envelopeAdapter =
        Moshi.Builder().add(EncryptedResponseAdapter()).build().adapter(EncryptedResponse::class.java)

    /**
     * On success the code and the link data are stored, and later requests go to the returned
     * server with the code. A refused code gives the backend's answer; network failures throw.
     */
    suspend operator fun invoke(code: String): LoginResponse {
        val response = retrofitWrapper.instance.login(code)
        // A refused code may come with an error status; its body is the same envelope.
        val envelope = response.body()
            ?: response.errorBody()?.string()?.let { envelopeAdapter.fromJson(it) }
            ?: return LoginResponse(success = false, message = "Error ${response.code()}")
        // is_encrypted decides whether data is ciphertext keyed by the code or plain JSON.
        val json = if (envelope.is_encrypted) EncryptionManager.decrypt(envelope.data, code) else envelope.data
        val loginResponse = gson.fromJson(json, LoginResponse::class.java)
        val linkData = loginResponse.data
        // success is nullable, so only an explicit true counts. The code and link data are stored
        // before the wrapper switches server.
        if (loginResponse.success == true && linkData != null) {
            pref.activeCode = code
            pref.saveMediaPlayerLinkData(linkData)
            retrofitWrapper.updateBaseUrl(linkData.serverUrl)
            retrofitWrapper.startActivationCodeInterception(code)
        }
        return loginResponse
    }
}
