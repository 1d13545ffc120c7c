/*
 * Builds diagnostic reports about app launches, push tokens, logins and API failures, and posts
 * each one as JSON on its own background thread. init stores the app id, version and build that
 * later reports carry; until it runs they read "-". launch, sendPushToken and login also record
 * the caller's identifier, and launch and sendPushToken refresh the stored ANDROID_ID. sendRequest
 * stamps both onto the Parameter before its thread starts, falling back to that ANDROID_ID when no
 * identifier is set. Upload failures are only written to Logcat.
 */
package com.norlelio.common72

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.os.ConfigurationCompat
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

object Snapshot {

    // region Properties

    private val json = Json {
        // Properties left at their default values are still written, while null properties are
        // dropped from the output rather than written as null.
        encodeDefaults = true
        explicitNulls = false
    }
    /**
     * Nullable because logout clears it, and sendRequest then sends uuid instead; because it
     * starts as "-" and not null, reports sent before any launch or login carry "-" rather than
     * the device id.
     */
    private var identifier: String? = "-"
    /**
     * Holds the ANDROID_ID only once launch or sendPushToken has run; login alone never sets it.
     */
    private var uuid = "-"
    private var app_id = "-"
    private var version = "-"
    private var build = "-"

    //endregion

    // region Public Functions

    fun init(appId: String, appVersion: String, appBuild: String) {
        // Should run before any report, since version and build are read when a report's content
        // is built and app_id when it is sent, so earlier reports carry "-".
        this.app_id = appId
        this.version = appVersion
        this.build = appBuild
    }

    /**
     * Overwrites the stored identifier even with null, so passing null makes this and every later
     * report fall back to the device id.
     */
    fun launch(
        context: Context,
        identifier: String?,
        token: String?,
        pushToken: String?
    ) {

        this.identifier = identifier

        // Read again on each call and kept in uuid, where sendRequest uses it as the fallback
        // identifier.
        this.uuid = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )

        // Only the first locale in the configuration's preference list is reported; for a list of
        // en-US then fr-FR the report carries en_US.
        val locale = ConfigurationCompat.getLocales(context.resources.configuration).get(0)

        val parameters = Parameter()
        parameters.tag = Tag.Launch.rawValue
        // content holds the whole map already encoded as JSON text, which is then placed inside
        // the request body.
        parameters.content = json.encodeToString(
            JsonObject(
                mapOf(
                    "app.version" to getPrimitive(this.version),
                    "app.build" to getPrimitive(this.build),
                    "device.locale" to getPrimitive(locale.toString()),
                    "device.model" to getPrimitive(Build.MODEL),
                    "device.version" to getPrimitive(Build.VERSION.SDK_INT),
                    "device.uuid" to getPrimitive(this.uuid),
                    "token" to getPrimitive(token),
                    "pushToken" to getPrimitive(pushToken)
                )
            )
        )

        sendRequest(parameters)

        debugInfo("🚀 ${Tag.Launch.rawValue}")
    }

    /**
     * Builds the same payload as launch under the push token tag, so it also overwrites identifier
     * and uuid.
     */
    fun sendPushToken(
        context: Context,
        identifier: String?,
        token: String?,
        pushToken: String?
    ) {

        this.identifier = identifier

        this.uuid = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )

        val locale = ConfigurationCompat.getLocales(context.resources.configuration).get(0)

        val parameters = Parameter()
        parameters.tag = Tag.PushToken.rawValue
        parameters.content = json.encodeToString(
            JsonObject(
                mapOf(
                    "app.version" to getPrimitive(this.version),
                    "app.build" to getPrimitive(this.build),
                    "device.locale" to getPrimitive(locale.toString()),
                    "device.model" to getPrimitive(Build.MODEL),
                    "device.version" to getPrimitive(Build.VERSION.SDK_INT),
                    "device.uuid" to getPrimitive(this.uuid),
                    "token" to getPrimitive(token),
                    "pushToken" to getPrimitive(pushToken)
                )
            )
        )

        sendRequest(parameters)

        debugInfo("🚀 ${Tag.PushToken.rawValue}")
    }

    /**
     * statusCode and message may be null, and the raw request and response objects go through
     * validParameterValue so values of any type can be embedded.
     */
    fun apiError(statusCode: Int?, apiParam: Any?, apiResp: Any?, message: String?, funcName: String, className: String) {

        val parameters = Parameter()
        parameters.tag = Tag.ApiError.rawValue
        parameters.content = json.encodeToString(
            JsonObject(
                mapOf(
                    "api.name" to getPrimitive(className),
                    "api.function" to getPrimitive(funcName),
                    "api.statusCode" to getPrimitive(statusCode),
                    "api.message" to getPrimitive(message),
                    "api.parameter" to validParameterValue(apiParam),
                    "api.response" to validParameterValue(apiResp)
                )
            )
        )

        sendRequest(parameters)

        // The encoded content is also logged locally, prefixed with the calling class and
        // function.
        debugError("⚠️ ${Tag.ApiError.rawValue} ${parameters.content}", funcName, className)
    }

    fun login(identifier: String, token: String) {

        // Stored before sendRequest so this login report already carries the new identifier rather
        // than the previous one or the device id.
        this.identifier = identifier

        val parameters = Parameter()
        parameters.tag = Tag.Login.rawValue
        parameters.content = json.encodeToString(JsonObject(mapOf(
            "token" to getPrimitive(token)
        )))

        sendRequest(parameters)

        debugInfo("▶️ ${Tag.Login.rawValue}")
    }

    fun logout() {

        // Sends nothing; later reports use uuid instead, which still holds "-" if neither launch
        // nor sendPushToken has run.
        this.identifier = null

        debugInfo("⏹ ${Tag.Logout.rawValue}")
    }

    // endregion

    // region Private Functions

    private fun debugInfo(message: String) : Int {
        return Log.i("Snapshot", message)
    }

    private fun debugError(message: String, funcName: String, className: String, tr: Throwable? = null) : Int {
        return Log.e("Snapshot", "$className $funcName $message", tr)
    }

    private fun sendRequest(parameter: Parameter) {

        // Both are copied onto the parameter here, on the calling thread, so a later login or
        // logout cannot change a report whose thread has not run yet.
        parameter.app_id = app_id
        parameter.identifier = this.identifier ?: this.uuid

        // One new thread per report, so callers return at once, and reports may arrive in any
        // order.
        Thread {
            try {
                (URL("https://diagnostics.example/api/v1/snapshot/").openConnection() as? HttpURLConnection)?.apply {
                    setRequestProperty("Content-Type", "application/json")
                    // Enabling output makes HttpURLConnection send the body as a POST.
                    doOutput = true

                    // The body must be written and closed before responseCode is read, since
                    // reading the code completes the request.
                    val b = json.encodeToString<Parameter>(parameter).toByteArray()
                    outputStream.write(b)
                    outputStream.close()

                    connect()

                    // Logs codes below 200 or from 301 up: 204 and 300 pass silently, while 301
                    // and 404 are logged.
                    if (HttpURLConnection.HTTP_OK > responseCode || responseCode >= HttpURLConnection.HTTP_MOVED_PERM) {
                        debugError("⚠️ ${Tag.ApiError.rawValue} $responseCode $responseMessage", "sendRequest", "Snapshot")
                    }

                    this.disconnect()
                }
            } catch (tr: Throwable) {
                // Any failure, such as an unreachable host, is only logged; the report is dropped
                // and not retried.
                debugError(
                    "⚠️ ${Tag.ApiError.rawValue} ${tr.localizedMessage}",
                    "sendRequest", "Snapshot", tr
                )
                return@Thread
            }
        }.start()
    }

    /**
     * Turns an arbitrary value into a JSON element by encoding it to text with
     * DynamicLookupSerializer and parsing that text back; if that throws, AnySerializer is tried
     * the same way, and if both throw the result is an error string containing the value's
     * toString. Null maps straight to JsonNull.
     */
    private fun validParameterValue(content : Any?): JsonElement {
        if (content == null) {
            return JsonNull
        }
        return try {
            json.parseToJsonElement(json.encodeToString(DynamicLookupSerializer(), content))
        } catch (err1 : Throwable) {
            JsonPrimitive("ERROR. Cannot convert Any to JSONObject or String $content")
            try {
                json.parseToJsonElement(json.encodeToString(AnySerializer(), content))
            } catch (err2 : Throwable) {
                JsonPrimitive("ERROR. Cannot convert Any to JSONObject or String $content")
            }
        }
    }
    
    // endregion
}
