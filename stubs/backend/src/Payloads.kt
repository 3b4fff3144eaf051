/*
 * Part of the stand-in for the app's backend (the real server can't be had): the payloads it builds
 * from its shipped data files — the response envelope, the AES encryption the app decrypts, the EPG
 * generated around the current time, and generated WAV streams and PNG logos.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.sin

internal object Payloads {
    private val random = SecureRandom()

    /** `{"is_encrypted": bool, "data": "<json>"}`; with [code] the data is Base64(IV || AES-CBC ciphertext). */
    fun envelope(json: String, code: String? = null): String = JsonObject().apply {
        addProperty("is_encrypted", code != null)
        addProperty("data", if (code == null) json else encrypt(json, code))
    }.toString()

    fun encrypt(plain: String, code: String): String {
        val key = MessageDigest.getInstance("SHA-256").digest(code.toByteArray(Charsets.UTF_8))
        val iv = ByteArray(16).also(random::nextBytes)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        return Base64.getEncoder().encodeToString(iv + cipher.doFinal(plain.toByteArray(Charsets.UTF_8)))
    }

    /** One-hour programmes aligned to the hour, from 3 days back to 3 days ahead, times in seconds. */
    fun epg(channelIds: List<Int>, titles: List<String>, nowMs: Long = System.currentTimeMillis()): String {
        val first = nowMs / 1000 / 3600 - 72
        return JsonArray().apply {
            channelIds.forEach { id ->
                add(JsonObject().apply {
                    addProperty("channel_id", id)
                    add("programmes", JsonArray().apply {
                        for (hour in first until first + 144) add(JsonObject().apply {
                            addProperty("title", titles[((hour + id) % titles.size).toInt()])
                            addProperty("start", hour * 3600)
                            addProperty("stop", (hour + 1) * 3600)
                        })
                    })
                })
            }
        }.toString()
    }

    /** About 2 s of a quiet 440 Hz tone, PCM 8 kHz mono 16-bit. */
    val wav: ByteArray by lazy {
        val rate = 8000
        val samples = rate * 2
        ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt(36 + samples * 2); put("WAVE".toByteArray())
            put("fmt ".toByteArray()); putInt(16); putShort(1); putShort(1)
            putInt(rate); putInt(rate * 2); putShort(2); putShort(16)
            put("data".toByteArray()); putInt(samples * 2)
            for (i in 0 until samples) putShort((2000 * sin(2 * PI * 440 * i / rate)).toInt().toShort())
        }.array()
    }

    /** A small solid square, its colour taken from the id (a channel's, or a remote-control image's index). */
    fun logo(id: Int): ByteArray {
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color.getHSBColor((id * 0.137f) % 1f, 0.6f, 0.85f)
        g.fillRect(0, 0, 64, 64)
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }
}
