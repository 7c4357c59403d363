// Stand-in for the app's HTTP API: a small server on loopback that answers from the JSON data
// files in its data folder (stubs/data) and stores the feedback it is sent in feedback.json there.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * Answers JSON requests on the loopback address from files in dataDir, wrapping each result in a
 * code, msg and data envelope. Config looks up the posted configKey in config.json. Feedback is
 * appended to feedback.json under a lock, then answered with feedback_reply. Requests are served
 * only after start().
 */
class ApiServer(port: Int, private val dataDir: File) {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val port: Int get() = server.address.port

    init {
        server.createContext("/api/agreements") { answer(it, 200, read("agreements.json")) }
        server.createContext("/api/keys") { answer(it, 200, read("keys.json")) }
        server.createContext("/api/config") { exchange ->
            val key = body(exchange).asJsonObject.get("configKey")?.asString
            val value = read("config.json").asJsonObject.get(key)
            if (value == null) answer(exchange, 404, null) else answer(exchange, 200, value)
        }
        server.createContext("/api/feedback") { exchange ->
            val received = body(exchange)
            synchronized(this) {
                val file = File(dataDir, "feedback.json")
                val all = if (file.exists()) JsonParser.parseString(file.readText()).asJsonArray else JsonArray()
                all.add(received)
                file.writeText(all.toString())
            }
            answer(exchange, 200, read("config.json").asJsonObject.get("feedback_reply"))
        }
    }

    fun start(): ApiServer = apply { server.start() }

    fun stop() = server.stop(0)

    private fun read(name: String): JsonElement = JsonParser.parseString(File(dataDir, name).readText())

    private fun body(exchange: HttpExchange): JsonElement {
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        return if (text.isBlank()) JsonObject() else JsonParser.parseString(text)
    }

    private fun answer(exchange: HttpExchange, code: Int, data: JsonElement?) {
        val reply = JsonObject().apply {
            addProperty("code", code)
            addProperty("msg", if (code == 200) "ok" else "not found")
            add("data", data)
        }
        val bytes = Gson().toJson(reply).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** Arguments: port and data folder. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = ApiServer(args.getOrElse(0) { "8765" }.toInt(), File(args.getOrElse(1) { "stubs/data" })).start()
            println("API stand-in on http://127.0.0.1:${server.port}/")
        }
    }
}
