/*
 * Stand-in for the app's backend (the real server, its EPG files and its streams can't be had).
 * A small HTTP server on 127.0.0.1 that serves, from the data files shipped in stubs/backend/data,
 * exactly the calls the app makes. It accepts no active code unless the test's own code called
 * registerCode, and records what the app sends (requests, favourites, error reports).
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class BackendStub(
    private val port: Int = 0,
    private val dataDir: File = defaultDataDir(),
) {
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private val codes = ConcurrentHashMap.newKeySet<String>()
    private val requestLog = CopyOnWriteArrayList<String>()
    private val favoriteIds = ConcurrentHashMap.newKeySet<Int>()
    private val errorLog = CopyOnWriteArrayList<String>()

    private val channels by lazy { JsonParser.parseString(data("channels.json")).asJsonArray.map { it.asJsonObject } }
    private val titles by lazy { JsonParser.parseString(data("epg-titles.json")).asJsonArray.map { it.asString } }

    /** "http://127.0.0.1:P/" once started. */
    val url: String get() = "http://127.0.0.1:${checkNotNull(server) { "not started" }.address.port}/"
    /** Path and query of every request, in arrival order. */
    val requests: List<String> get() = requestLog.toList()
    val favorites: Set<Int> get() = favoriteIds.toSet()
    /** Raw bodies of the error reports uploaded to api/errors. */
    val errorReports: List<String> get() = errorLog.toList()

    /** Lets [code] pass the active-code (subscription) check; nothing is accepted otherwise. */
    fun registerCode(code: String) {
        codes += code
    }

    fun start(): BackendStub {
        val pool = Executors.newCachedThreadPool { Thread(it, "backend-stub").apply { isDaemon = true } }
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            executor = pool
            createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
            start()
        }
        executor = pool
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    private fun data(name: String) = File(dataDir, name).readText()

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath.replace(Regex("/+"), "/")
        val rawQuery = ex.requestURI.rawQuery
        requestLog += if (rawQuery == null) path else "$path?$rawQuery"
        val query = rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.map {
            val (k, v) = (it.split('=', limit = 2) + "")
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
        fun param(name: String) = query.firstOrNull { it.first == name }?.second
        val code = query.firstOrNull { it.first == "code" && it.second in codes }?.second
        val post = ex.requestMethod == "POST"
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)

        when {
            path == "/api/login" -> {
                val answer = if (code == null) refusal() else JsonObject().apply {
                    addProperty("success", true)
                    addProperty("message", "ok")
                    add("data", JsonObject().apply {
                        addProperty("host_key", "host-1")
                        addProperty("server_url", url)
                        addProperty("epg_url", url + "epg")
                        addProperty("stream_url", url + "stream")
                    })
                }.toString()
                ex.send(200, Payloads.envelope(answer))
            }
            path == "/ping" -> ex.send(200, "pong", "text/plain")
            path.startsWith("/stream/") -> {
                val channel = channels.firstOrNull { it["stream_url"].asString == path.removePrefix("/stream/") }
                if (channel == null || channel["offline"]?.asBoolean == true) ex.send(404, "no stream", "text/plain")
                else ex.send(200, Payloads.wav, "audio/wav")
            }
            path.startsWith("/qr/") -> {
                val image = qrImages.indexOf(path.removePrefix("/qr/").removeSuffix(".png"))
                if (image < 0) ex.send(404, "no image", "text/plain") else ex.send(200, Payloads.logo(image), "image/png")
            }
            path.startsWith("/logo/") -> {
                val id = path.removePrefix("/logo/").removeSuffix(".png").toIntOrNull()
                if (id == null || channels.none { it["id"].asInt == id }) ex.send(404, "no logo", "text/plain")
                else ex.send(200, Payloads.logo(id), "image/png")
            }
            path !in dataPaths -> ex.send(404, "not found", "text/plain")
            code == null -> ex.send(403, Payloads.envelope(refusal()))
            path == "/api/categories" -> ex.send(200, Payloads.envelope(data("categories.json")))
            path == "/api/settings" -> ex.send(200, Payloads.envelope(JsonParser.parseString(data("settings.json")).asJsonObject.apply {
                qrImages.forEach { addProperty("remote_control_${it}_qr_code", "${url}qr/$it.png") }
            }.toString()))
            path == "/api/channels" -> ex.send(200, Payloads.envelope(JsonArray().apply {
                channels.forEach { add(it.deepCopy().apply { addProperty("icon", "${url}logo/${get("id").asInt}.png") }) }
            }.toString()))
            path == "/api/ping" -> ex.send(200, Payloads.envelope(JsonArray().apply { add(url + "ping") }.toString()))
            path == "/api/favorites" && post -> {
                val id = param("channel_id")?.toIntOrNull()
                if (id == null) ex.send(400, Payloads.envelope("""{"success":false,"message":"channel_id missing"}"""))
                else {
                    if (param("favorite").toBoolean()) favoriteIds += id else favoriteIds -= id
                    ex.send(200, Payloads.envelope("""{"success":true}"""))
                }
            }
            path == "/api/favorites" -> ex.send(200, Payloads.envelope(JsonArray().apply {
                favoriteIds.sorted().forEach { id -> add(JsonObject().apply { addProperty("id", id) }) }
            }.toString()))
            path == "/api/errors" && post -> {
                errorLog += body
                ex.send(200, Payloads.envelope("""{"success":true}"""))
            }
            path == "/epg/allepg.json" -> ex.send(200, Payloads.envelope(epg()))
            path == "/allepg-mob.json" -> ex.send(200, Payloads.envelope(epg(), code))
            else -> ex.send(405, "method not allowed", "text/plain")
        }
    }

    private fun epg() = Payloads.epg(channels.map { it["id"].asInt }, titles)

    private fun refusal() = """{"success":false,"message":"Invalid active code"}"""

    private fun HttpExchange.send(status: Int, body: String, type: String = "application/json") =
        send(status, body.toByteArray(Charsets.UTF_8), "$type; charset=utf-8")

    private fun HttpExchange.send(status: Int, body: ByteArray, type: String) {
        responseHeaders.set("Content-Type", type)
        sendResponseHeaders(status, body.size.toLong())
        responseBody.write(body)
    }

    companion object {
        /** The remote-control app images the settings name, served as /qr/<name>.png. */
        private val qrImages = listOf("android", "ios")
        private val dataPaths = setOf(
            "/api/categories", "/api/channels", "/api/settings", "/api/ping", "/api/favorites", "/api/errors",
            "/epg/allepg.json", "/allepg-mob.json",
        )

        /** System property `backend.data`, else stubs/backend/data under the working directory or a parent. */
        fun defaultDataDir(): File = System.getProperty("backend.data")?.let(::File)
            ?: generateSequence(File("").absoluteFile) { it.parentFile }
                .map { File(it, "stubs/backend/data") }.firstOrNull { it.isDirectory }
            ?: File("stubs/backend/data")
    }
}

/** Start command: port from the first argument or BACKEND_PORT (default 0 = any free port); prints the url. */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull() ?: System.getenv("BACKEND_PORT")?.toIntOrNull() ?: 0
    val stub = BackendStub(port).start()
    println(stub.url)
    Runtime.getRuntime().addShutdownHook(Thread { stub.stop() })
    Thread.currentThread().join()
}
