// Stand-in for the project's ad backend, a server that is not part of this code: a small working
// HTTP replacement on loopback. It answers every AdApiService path that the repository calls
// (form-encoded POST in, {code, msg, data} out, code 200 for success), computing its answers from
// the request and from the data file adbackend/backend.json, and serves the plain placeholder
// images, video and landing pages that its local ads name ("{base}" in the data file becomes its
// own base URL).
// In-process: AdBackend.start() (ephemeral port, sets the system property ad.backend.url).
// Command line: main, on 127.0.0.1:8765 or the port given as the first argument.
package adbackend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

object AdBackend {
    private const val URL_PROPERTY = "ad.backend.url"
    private const val DEFAULT_PORT = 8765
    private const val SUCCESS = 200
    private const val NOT_FOUND = 404

    private val gson = Gson()
    private val data: JsonObject by lazy {
        javaClass.classLoader!!.getResourceAsStream("adbackend/backend.json")!!.reader().use {
            JsonParser.parseReader(it).asJsonObject
        }
    }
    private var url: String? = null

    /** Business id of each device, by oaid. */
    private val businessIds = ConcurrentHashMap<String, String>()
    private val nextBusinessId = AtomicInteger(100000)

    /** The black-list answer that ad/getAdSwitchV6 gave, by business id. */
    private val blackAnswers = ConcurrentHashMap<String, Boolean>()

    /** Every report received: its path and form fields, in order. */
    val reports: MutableList<Pair<String, Map<String, String>>> = Collections.synchronizedList(mutableListOf())

    /**
     * Starts the server once; later calls return the same URL.
     */
    @Synchronized
    fun start(): String {
        url?.let { return it }
        val started = serve(0)
        System.setProperty(URL_PROPERTY, started)
        url = started
        return started
    }

    @JvmStatic
    fun main(args: Array<String>) {
        println("ad backend listening on ${serve(args.firstOrNull()?.toInt() ?: DEFAULT_PORT)}")
    }

    private fun serve(port: Int): String {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.executor = Executors.newCachedThreadPool { Thread(it, "ad-backend").apply { isDaemon = true } }
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
        return "http://127.0.0.1:${server.address.port}/"
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        val base = "http://${exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1:${exchange.localAddress.port}"}/"
        when {
            path.startsWith("media/") -> {
                val bytes = javaClass.classLoader!!.getResourceAsStream("adbackend/$path")?.use { it.readBytes() }
                if (bytes == null) send(exchange, NOT_FOUND, "text/plain", "no such file".toByteArray())
                else send(exchange, SUCCESS, if (path.endsWith(".mp4")) "video/mp4" else "image/png", bytes)
            }
            path.startsWith("page/") -> send(
                exchange, SUCCESS, "text/html; charset=utf-8",
                "<html><body><h1>Landing page: ${path.removePrefix("page/")}</h1></body></html>".toByteArray()
            )
            exchange.requestMethod != "POST" -> sendJson(exchange, HttpURLConnection.HTTP_BAD_METHOD, reply(HttpURLConnection.HTTP_BAD_METHOD, "POST only", null))
            else -> {
                val answer = answer(path, parseForm(exchange.requestBody.readBytes().toString(Charsets.UTF_8)), base)
                if (answer == null) sendJson(exchange, NOT_FOUND, reply(NOT_FOUND, "no such path: $path", null))
                else sendJson(exchange, SUCCESS, answer)
            }
        }
    }

    private fun answer(path: String, form: Map<String, String>, base: String): JsonObject? = when (path) {
        "ad/getAdSwitchV6" -> adSwitch(form)
        "ad/oaidOrSerialIdBlackV6" -> reply(SUCCESS, "success", JsonObject().apply {
            val black = form["oaid"].orEmpty() in blackList() || blackAnswers[form["businessId"].orEmpty()] == true
            addProperty("isBlack", if (black) "1" else "0")
        })
        "app/ad/getShuquAdPlayConfig" -> reply(SUCCESS, "success", data["loopPlay"])
        "app/ad/randomAdSplash" -> randomAd("splash", base)
        "app/ad/randomAdVideo" -> randomAd("video", base)
        "app/ad/randomAdFeed" -> randomAd("feed", base)
        "app/ad/randomAdInsert" -> randomAd("insert", base)
        "app/ad/getAdFeed" -> adById("feed", form["id"], base)
        "app/ad/getAdInsert" -> adById("insert", form["id"], base)
        "v3/report/launch" -> {
            reports.add(path to form)
            reply(SUCCESS, "success", data["reportBehavior"])
        }
        "v3/report/behavior", "v3/report/reportCpm", "v3/report/reportLoadData", "ad/saveDeviceInfo" -> {
            reports.add(path to form)
            reply(SUCCESS, "success", null)
        }
        else -> null
    }

    /**
     * The device keeps its business id (by oaid); it is black when its oaid is on the black list
     * (blackType 1) or when one of the device facts in blackDeviceFacts is sent as "1" (blackType 2).
     */
    private fun adSwitch(form: Map<String, String>): JsonObject {
        val oaid = form["oaid"].orEmpty()
        val sent = form["businessId"].orEmpty()
        val newId = { sent.ifEmpty { "B${nextBusinessId.incrementAndGet()}" } }
        val businessId = if (oaid.isNotEmpty()) businessIds.getOrPut(oaid, newId) else newId()
        val listed = oaid.isNotEmpty() && oaid in blackList()
        val byFacts = data["blackDeviceFacts"].asJsonArray.any { form[it.asString] == "1" }
        blackAnswers[businessId] = listed || byFacts
        return reply(SUCCESS, "success", JsonObject().apply {
            addProperty("isBlack", if (listed || byFacts) "1" else "0")
            addProperty("isCompliant", data["isCompliant"].asString)
            addProperty("compliantAdInit", data["compliantAdInit"].asString)
            addProperty("businessId", businessId)
            addProperty("blackType", if (listed) "1" else if (byFacts) "2" else "0")
        })
    }

    private fun blackList(): List<String> = data["blackList"].asJsonArray.map { it.asString }

    private fun randomAd(kind: String, base: String): JsonObject {
        val ads = data[kind].asJsonArray
        if (ads.isEmpty) return reply(NOT_FOUND, "no $kind ad", null)
        return reply(SUCCESS, "success", withBase(ads.pick(), base))
    }

    private fun adById(kind: String, id: String?, base: String): JsonObject {
        val ad = data[kind].asJsonArray.firstOrNull { it.asJsonObject["id"].asString == id }
            ?: return reply(NOT_FOUND, "no $kind ad with id $id", null)
        return reply(SUCCESS, "success", withBase(ad, base))
    }

    private fun JsonArray.pick(): JsonElement = this[(0 until size()).random()]

    private fun withBase(ad: JsonElement, base: String): JsonElement =
        JsonParser.parseString(gson.toJson(ad).replace("{base}", base))

    private fun reply(code: Int, msg: String, payload: JsonElement?): JsonObject = JsonObject().apply {
        addProperty("code", code)
        addProperty("msg", msg)
        add("data", payload ?: JsonNull.INSTANCE)
    }

    private fun parseForm(body: String): Map<String, String> = body.split('&').filter { it.isNotEmpty() }
        .associate {
            val parts = it.split('=', limit = 2)
            URLDecoder.decode(parts[0], "UTF-8") to URLDecoder.decode(parts.getOrElse(1) { "" }, "UTF-8")
        }

    private fun sendJson(exchange: HttpExchange, status: Int, body: JsonObject) =
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(body).toByteArray())

    private fun send(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
