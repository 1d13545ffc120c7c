// Starts every stand-in server (no server of its own) once, on 127.0.0.1 with ephemeral ports,
// and points the app at them through the bites.* system properties its clients read. The start
// command and the tests both use it; under Robolectric, StandInsPlugin calls it before each test.
package com.norlelio.stubs

import android.provider.Settings
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

object StandIns {
    lateinit var content: Content
        private set
    lateinit var loyalty: Loyalty
        private set
    lateinit var adhoc: Adhoc
        private set
    lateinit var gamification: Gamification
        private set
    lateinit var publicIp: PublicIp
        private set
    lateinit var telemetry: Telemetry
        private set
    lateinit var snapshot: Snapshot
        private set

    private val servers = mutableListOf<HttpServer>()

    @Synchronized
    fun start(): StandIns {
        if (servers.isNotEmpty()) return this
        // Retrofit hands callbacks to Android's main thread only on "Dalvik"; it reads this once,
        // when its classes load, so this comes before any app client is built.
        System.setProperty("java.vm.name", "Dalvik")
        val data = Json.parseToJsonElement(javaClass.getResource("/content.json")!!.readText()).jsonObject
        content = Content(data)
        loyalty = Loyalty(content, data)
        adhoc = Adhoc(data)
        gamification = Gamification()
        publicIp = PublicIp()
        telemetry = Telemetry()
        snapshot = Snapshot()
        fun point(vararg settings: Pair<String, String>, answer: (Call) -> Answer) {
            val server = serve(answer).also { servers += it }
            for ((name, path) in settings) System.setProperty(name, "http://127.0.0.1:${server.address.port}$path")
        }
        point("bites.srm.url" to "/", answer = loyalty::answer)
        point("bites.cms.url" to "/", answer = content::answer)
        point("bites.adhoc.url" to "/", answer = adhoc::answer)
        point("bites.gamification.url" to "/", answer = gamification::answer)
        point("bites.ip.url" to "/", answer = publicIp::answer)
        point("bites.otel.traces.url" to "/v1/traces", "bites.otel.logs.url" to "/v1/logs", answer = telemetry::answer)
        point("bites.snapshot.url" to "/api/v1/logs/", answer = snapshot::answer)
        return this
    }
}

/**
 * Robolectric runs this before each test builds the app (registered in META-INF/services): the
 * stand-ins are up before any app client reads its URL, and the device has an ANDROID_ID, as
 * every device does (Robolectric's is null).
 */
class StandInsPlugin : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        StandIns.start()
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5a1e5ca1ab1e0001")
    }
}
