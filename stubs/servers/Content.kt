// Stand-in for the content server (CMS) that CMSManager calls: client-credentials access tokens
// (POST connect/token) and a GraphQL endpoint (POST api/graphql) answering the root fields of
// the content items in content.json, with their filters, order and selection sets.
package com.norlelio.stubs

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64

class Content(data: JsonObject) {
    /**
     * Content items by content type, each of which carries its contentType; a type's root field
     * is its name with a lower-case first letter. Events are of type "event", as EventBanner
     * reads a link to one; the other types are spelt as the queries' fragments name them.
     */
    val items: Map<String, MutableList<JsonObject>> = data["content"]!!.jsonObject.mapValues { (type, list) ->
        list.jsonArray.map { JsonObject(it.jsonObject + ("contentType" to JsonPrimitive(type))) }.toMutableList()
    }
    /** Client id to secret, of the clients allowed to ask for a token; a client may be revoked. */
    val clients: MutableMap<String, String> = data["clients"]!!.jsonObject.mapValues { it.value.jsonPrimitive.content }.toMutableMap()
    /** Access tokens issued, with their expiry. */
    val tokens = mutableMapOf<String, Instant>()

    private val random = SecureRandom()

    /** The published reward that a loyalty voucher type stands for. */
    @Synchronized
    fun reward(voucherTypeCode: String?): JsonObject? =
        items["Reward"].orEmpty().find { it.str("voucherTypeCode") == voucherTypeCode && it.str("status") == "PUBLISHED" }

    @Synchronized
    fun answer(call: Call): Answer = when ("${call.method} ${call.path}") {
        "POST connect/token" -> token(call.form)
        "POST api/graphql" ->
            if (tokens[call.headers["authorization"]?.removePrefix("Bearer ")]?.isAfter(Instant.now()) == true)
                graphql(call.json.str("query").orEmpty())
            else Answer(400, obj("errors" to listOf(obj("message" to "The access token is missing, invalid or expired."))))
        else -> Answer(404)
    }

    private fun token(form: Map<String, String>): Answer {
        if (form["grant_type"] != "client_credentials") return Answer(400, obj("error" to "unsupported_grant_type"))
        if (form["client_secret"] == null || clients[form["client_id"]] != form["client_secret"])
            return Answer(400, obj("error" to "invalid_client"))
        val token = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(24).also(random::nextBytes))
        tokens[token] = Instant.now().plusSeconds(3600)
        return Answer(200, obj("access_token" to token, "expires_in" to 3600, "token_type" to "Bearer"))
    }

    // ---- GraphQL: the subset the app's queries use: root fields with arguments, nested
    // selections and inline fragments ("... on Type { }").

    private sealed interface Selection
    private class Field(val name: String, val args: Map<String, Any?>, val selections: List<Selection>?) : Selection
    private class OnType(val type: String, val selections: List<Selection>) : Selection

    /** Commas are insignificant in GraphQL: the tokens leave them out. */
    private class Parser(query: String) {
        private val tokens = Regex("""\.\.\.|[{}():\[\]]|"(?:\\.|[^"\\])*"|[\w.-]+""").findAll(query).map { it.value }.toList()
        private var i = 0
        private fun peek() = tokens.getOrNull(i)
        private fun next() = tokens.getOrNull(i++) ?: throw IllegalArgumentException("Unexpected end of query")
        private fun expect(token: String) = next().let { require(it == token) { "Expected $token, found $it" } }

        fun selections(): List<Selection> {
            expect("{")
            val list = mutableListOf<Selection>()
            while (peek() != "}") list += if (peek() == "...") {
                next(); expect("on"); OnType(next(), selections())
            } else {
                val name = next()
                Field(name, if (peek() == "(") arguments(")") else emptyMap(), if (peek() == "{") selections() else null)
            }
            next()
            return list
        }

        private fun arguments(close: String): Map<String, Any?> {
            next()
            val args = linkedMapOf<String, Any?>()
            while (peek() != close) args[next().also { expect(":") }] = value()
            next()
            return args
        }

        private fun value(): Any? = when (peek()) {
            "{" -> arguments("}")
            "[" -> { next(); buildList { while (peek() != "]") add(value()) }.also { next() } }
            else -> next().let { if (it.startsWith('"')) Json.decodeFromString<String>(it) else it }
        }
    }

    private fun graphql(query: String): Answer = try {
        val data = Parser(query).selections().filterIsInstance<Field>().associate { it.name to root(it) }
        Answer(200, obj("data" to data))
    } catch (e: IllegalArgumentException) {
        Answer(200, obj("data" to null, "errors" to listOf(obj("message" to e.message))))
    }

    private fun root(field: Field): List<JsonObject> {
        var list: List<JsonObject> = items.entries.find { it.key.replaceFirstChar(Char::lowercaseChar) == field.name }?.value ?: throw IllegalArgumentException("Cannot query field \"${field.name}\" on type \"Query\".")
        list = list.filter { item ->
            field.args.all { (name, value) ->
                when {
                    name == "first" || name == "orderBy" -> true
                    name == "status" -> value == "LATEST" || value == "ALL" || item.str("status") == value
                    name.endsWith("_LessThanEqual") -> (compare(item[name.substringBefore('_')], value) ?: 1) <= 0
                    name.endsWith("_GreaterThanEqual") -> (compare(item[name.substringBefore('_')], value) ?: -1) >= 0
                    else -> throw IllegalArgumentException("Unknown argument \"$name\" on field \"${field.name}\".")
                }
            }
        }
        (field.args["orderBy"] as? Map<*, *>)?.forEach { (key, direction) ->
            list = list.sortedWith { a, b -> compare(a[key], b[key]) ?: 0 }
            if (direction == "DESC") list = list.reversed()
        }
        field.args["first"]?.let { list = list.take(it.toString().toInt()) }
        return list.map { project(it, field.selections.orEmpty()) }
    }

    /** Compares an item's value with another, as instants, numbers or text; null when either is missing. */
    private fun compare(a: Any?, b: Any?): Int? {
        fun text(v: Any?) = if (v is JsonElement) (v as? JsonPrimitive)?.contentOrNull else v?.toString()
        val x = text(a) ?: return null
        val y = text(b) ?: return null
        runCatching { return Instant.parse(x).compareTo(Instant.parse(y)) }
        val dx = x.toDoubleOrNull()
        val dy = y.toDoubleOrNull()
        return if (dx != null && dy != null) dx.compareTo(dy) else x.compareTo(y, ignoreCase = true)
    }

    /** The item with only the selected fields; a content picker's ids resolve to its contentItems. */
    private fun project(item: JsonObject, selections: List<Selection>): JsonObject = JsonObject(buildMap {
        for (s in selections) when (s) {
            is OnType -> if (item.str("contentType") == s.type) putAll(project(item, s.selections))
            is Field -> {
                val value = if (s.name == "contentItems" && "contentItemIds" in item)
                    JsonArray(item["contentItemIds"]!!.jsonArray.mapNotNull { id -> byId(id.jsonPrimitive.content) })
                else item[s.name] ?: JsonNull
                put(s.name, when {
                    s.selections == null -> value
                    value is JsonObject -> project(value, s.selections)
                    value is JsonArray -> JsonArray(value.map { if (it is JsonObject) project(it, s.selections) else it })
                    else -> value
                })
            }
        }
    })

    private fun byId(id: String) = items.values.firstNotNullOfOrNull { list -> list.find { it.str("contentItemId") == id } }
}
