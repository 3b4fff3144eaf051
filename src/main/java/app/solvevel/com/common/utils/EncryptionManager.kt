/*
 * Decrypts the backend's encrypted payloads with a key derived from the active code, turning them
 * back into JSON text.
 */
package app.solvevel.com.common.utils

import android.util.Base64
import app.solvevel.com.data.local.preferences.PrefManager
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

object EncryptionManager : KoinComponent {

    /**
     * [data] is Base64 of a 16-byte IV followed by the AES/CBC/PKCS5Padding ciphertext. The key is
     * the SHA-256 of [code], by default the stored active code.
     */
    fun decrypt(data: String, code: String? = get<PrefManager>().activeCode): String {
        val bytes = Base64.decode(data, Base64.DEFAULT)
        // SHA-256 yields 32 bytes, so the key is AES-256. The default code is read from
        // preferences on every call, so a new login takes effect at once.
        val key = MessageDigest.getInstance("SHA-256").digest((code ?: "").toByteArray(Charsets.UTF_8))
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(bytes, 0, 16))
        return String(cipher.doFinal(bytes, 16, bytes.size - 16), Charsets.UTF_8)
    }
}
