package com.norlelio.telemetrymanager

import com.norlelio.stubs.StandIns
import com.norlelio.thefoodpurveyor.awaitMain
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The interceptor that traces and logs each call; a last interceptor answers in place of a server. */
@RunWith(RobolectricTestRunner::class)
class TelemetryManagerTest {

    /**
     * The telemetry interceptor is added first, so it wraps the made-up answer. The body is read
     * fully inside use so that the response is closed afterwards.
     */
    private fun call(request: Request, body: ByteArray, type: String): ByteArray = OkHttpClient.Builder()
        .addInterceptor(TelemetryManager.createOkHttpInterceptor())
        .addInterceptor { chain ->
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(body.toResponseBody(type.toMediaType())).build()
        }
        .build().newCall(request).execute().use { it.body.bytes() }

    @Test
    fun aBinaryBodyPassesThroughUnchanged() {
        // A binary body must come back byte for byte, whatever the interceptor reads from it for
        // logging.
        val png = byteArrayOf(0x89.toByte(), 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a, 0xff.toByte(), 0x00)
        assertArrayEquals(png, call(Request.Builder().url("http://127.0.0.1/logo.png").build(), png, "image/png"))
    }

    @Test
    fun aTokenFieldIsRedactedFromTheLoggedBody() {
        val json = """{"access_token":"hush-4711"}""".toRequestBody("application/json".toMediaType())
        call(Request.Builder().url("http://127.0.0.1/telemetry-probe").post(json).build(), "{}".toByteArray(), "application/json")
        val logs = StandIns.telemetry.received.getValue("v1/logs")
        fun sent() = synchronized(logs) { logs.joinToString("") { String(it, Charsets.ISO_8859_1) } }
        // Logs arrive asynchronously. Waiting for the probe path proves this call's log arrived
        // before the token is checked for absence.
        awaitMain(30_000) { "/telemetry-probe" in sent() }
        assertFalse("hush-4711" in sent())
    }
}
