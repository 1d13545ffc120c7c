// Stand-ins for the two log collectors the app posts to: the OTLP/HTTP receiver of
// TelemetryManager's exporters (POST v1/traces, v1/logs; protobuf bodies) and the log service of
// SnapshotManager (POST api/v1/logs/; JSON body with x-map72-* headers). Each keeps what arrives.
package com.norlelio.stubs

import kotlinx.serialization.json.JsonObject
import java.util.Collections

class Telemetry {
    /** The protobuf bodies received, by path (v1/traces, v1/logs). */
    val received: Map<String, MutableList<ByteArray>> =
        listOf("v1/traces", "v1/logs").associateWith { Collections.synchronizedList(mutableListOf<ByteArray>()) }

    fun answer(call: Call): Answer {
        val list = received[call.path] ?: return Answer(404)
        if (call.method != "POST") return Answer(405)
        list += call.body
        return Answer(200, type = "application/x-protobuf")
    }
}

class Snapshot {
    data class Entry(val headers: Map<String, String>, val body: JsonObject)

    /** Every log entry received, with its x-map72-* headers. */
    val entries: MutableList<Entry> = Collections.synchronizedList(mutableListOf())

    fun answer(call: Call): Answer {
        if (call.path.trimEnd('/') != "api/v1/logs") return Answer(404)
        if (call.method != "POST") return Answer(405)
        entries += Entry(call.headers.filterKeys { it.startsWith("x-map72-") }, call.json)
        return Answer(200, obj("status" to "ok"))
    }
}
