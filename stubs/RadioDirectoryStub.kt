/*
 * Stand-in for the internet radio directory (radio-browser's API) on 127.0.0.1: answers topvote,
 * bytag and byname from stubs/stations.json, filtering and ordering for real, and streams each
 * station itself at /stream/<uuid> as a WAV tone.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

class RadioDirectoryStub(file: File = File("stubs/stations.json")) {
    private val stations = Json.parseToJsonElement(file.readText()).jsonArray.map { it.jsonObject }
    private val pool = Executors.newCachedThreadPool()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        executor = pool
        createContext("/json/stations/") { ex -> ex.reply(200, "application/json", list(ex)) }
        // Each station streams as a 30-second WAV tone at 220 Hz plus 40 Hz per place in the file
        // (the third plays 300 Hz), not a live broadcast.
        createContext("/stream/") { ex ->
            val i = stations.indexOfFirst { it.str("stationuuid") == ex.requestURI.path.substringAfterLast('/') }
            if (i < 0) ex.reply(404, "text/plain", "no such station".toByteArray())
            else ex.reply(200, "audio/wav", Wav.tone(30.0, 220.0 + 40 * i))
        }
        start()
    }
    val baseUrl: String = "http://127.0.0.1:${server.address.port}"

    fun stop() {
        server.stop(0)
        pool.shutdownNow()
    }

    private fun list(ex: HttpExchange): ByteArray {
        val (kind, arg) = ex.requestURI.path.removePrefix("/json/stations/").split('/', limit = 2) + ""
        // Only order, reverse and limit are read; the real API's offset is ignored.
        val params = ex.requestURI.query.orEmpty().split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
        var order = params["order"] ?: "name"
        var reverse = params["reverse"] == "true"
        var limit = params["limit"]?.toIntOrNull() ?: Int.MAX_VALUE
        val found = when (kind) {
            "topvote" -> stations.also { order = "votes"; reverse = true; limit = arg.toIntOrNull() ?: limit }
            "bytag" -> stations.filter { s -> s.str("tags").split(',').any { it.trim().equals(arg, true) } }
            "byname" -> stations.filter { it.str("name").contains(arg, true) }
            else -> emptyList()
        }
        val sorted = found.sortedWith(compareBy<JsonObject> { it[order]?.jsonPrimitive?.longOrNull }.thenBy { it.str(order).lowercase() })
        // url_resolved gets this server's address in front, so streams come from this stub.
        val out = (if (reverse) sorted.reversed() else sorted).take(limit)
            .map { JsonObject(it + ("url_resolved" to JsonPrimitive(baseUrl + it.str("url_resolved")))) }
        return JsonArray(out).toString().toByteArray()
    }

    private fun JsonObject.str(key: String) = this[key]?.jsonPrimitive?.content.orEmpty()

    private fun HttpExchange.reply(code: Int, type: String, body: ByteArray) {
        responseHeaders.add("Content-Type", type)
        sendResponseHeaders(code, body.size.toLong())
        responseBody.use { it.write(body) }
    }
}
