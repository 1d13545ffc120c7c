// Plumbing shared by the stand-in servers (no server of its own): a loopback HTTP server on an
// ephemeral port, the request as the handlers read it, and small JSON helpers.
package com.norlelio.stubs

import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.concurrent.Executors

/** One request: [path] without its leading slash, the headers by lower-case name. */
class Call(
    val method: String,
    val path: String,
    val query: Map<String, String>,
    val headers: Map<String, String>,
    val body: ByteArray,
    val caller: InetAddress
) {
    val json: JsonObject get() = Json.parseToJsonElement(body.decodeToString().ifBlank { "{}" }).jsonObject
    val form: Map<String, String> get() = decodeForm(body.decodeToString())
}

class Answer(val code: Int, val body: ByteArray = ByteArray(0), val type: String = "application/json") {
    constructor(code: Int, json: JsonElement) : this(code, json.toString().toByteArray())
}

fun decodeForm(text: String?): Map<String, String> =
    text.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

/** Starts a server on 127.0.0.1 that hands every request to [answer]. */
fun serve(answer: (Call) -> Answer): HttpServer =
    HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { ex ->
            val call = Call(
                ex.requestMethod,
                ex.requestURI.path.removePrefix("/"),
                decodeForm(ex.requestURI.rawQuery),
                ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() },
                ex.requestBody.readBytes(),
                ex.remoteAddress.address
            )
            val reply = try {
                answer(call)
            } catch (e: Exception) {
                Answer(400, obj("errors" to listOf("Bad request: ${e.message}")))
            }
            ex.responseHeaders.set("Content-Type", reply.type)
            ex.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
            ex.responseBody.use { it.write(reply.body) }
        }
        executor = Executors.newCachedThreadPool { Thread(it, "stand-in").apply { isDaemon = true } }
        start()
    }

/** JSON from Kotlin values: strings, numbers, booleans, instants, lists, maps, JSON and null. */
fun json(value: Any?): JsonElement = when (value) {
    null -> JsonNull
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Instant -> JsonPrimitive(value.toString())
    is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to json(it.value) })
    is Iterable<*> -> JsonArray(value.map(::json))
    else -> error("no JSON for ${value::class}")
}

fun obj(vararg fields: Pair<String, Any?>) = json(mapOf(*fields)) as JsonObject

fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

fun JsonObject.objects(key: String): List<JsonObject> = (this[key] as? JsonArray).orEmpty().filterIsInstance<JsonObject>()
