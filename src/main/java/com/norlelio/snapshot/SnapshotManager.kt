/*
 * Posts log records for app launch, login, push token updates, token refreshes and request errors
 * to a logs endpoint, each on its own background thread. init fills the app, device and user
 * values, which are sent as HTTP headers, while each record's body carries only the request and
 * response fields set on its Parameter. The log functions update the stored token and user values
 * before sending, and logout clears the user values without sending anything. Because the headers
 * are read inside the thread, they reflect the stored values at the moment that thread runs.
 */
package com.norlelio.snapshot

import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object SnapshotManager {

    // region Properties

    private val json = Json {
        // Fields left at their defaults still appear in the body; null fields are left out.
        encodeDefaults = true
        explicitNulls = false
    }

    /**
     * All start empty, so records sent before init carry empty header values.
     */
    private var appId = ""
    private var appVersion = ""
    private var appBuild = ""
    private var deviceOS = ""
    private var deviceModel = ""
    private var userToken = ""
    private var userDeviceId = ""
    private var userMemberId = ""
    private var userDatabaseId = ""
    private var pushToken = ""

    /**
     * Fixed for every record and sent as the source and platform headers.
     */
    private const val source = "APP"
    private const val devicePlatform = "Android"

    // endregion

    // region Public Functions

    fun init(
        appId: String,
        appVersion: String,
        appBuild: String,
        deviceOS: String,
        deviceModel: String,
        userToken: String,
        userDeviceId: String,
        userMemberId: String = "",
        userDatabaseId: String = "",
        pushToken: String = ""
    ) {

        // Overwrites every stored value; the optional member, database and push values reset to
        // empty when omitted.
        this.appId = appId
        this.appVersion = appVersion
        this.appBuild = appBuild
        this.deviceOS = deviceOS
        this.deviceModel = deviceModel
        this.userToken = userToken
        this.userDeviceId = userDeviceId
        this.userMemberId = userMemberId
        this.userDatabaseId = userDatabaseId
        this.pushToken = pushToken
    }

    fun logAppLaunch(
    ) {

        val parameters = Parameter()

        // Only the tag is set, as both request name and response tag; all other context travels in
        // the headers.
        parameters.request_name = Tag.AppLaunch.rawValue
        parameters.response_tag = Tag.AppLaunch.rawValue

        sendRequest(
            parameter = parameters
        )

        debugInfo("🚀 ${Tag.AppLaunch.rawValue}")
    }

    fun logLogin(
        userToken: String,
        pushToken: String,
        userMemberId: String,
        userDatabaseId: String
    ) {

        val parameters = Parameter()

        parameters.request_name = Tag.Login.rawValue
        parameters.response_tag = Tag.Login.rawValue

        // Stored before sendRequest so the login record's headers already carry the new user
        // values, and later records reuse them until logout or another log call replaces them.
        this.userToken = userToken
        this.pushToken = pushToken
        this.userMemberId = userMemberId
        this.userDatabaseId = userDatabaseId

        sendRequest(
            parameter = parameters
        )

        debugInfo("🚀 ${Tag.Login.rawValue}")
    }

    fun logPushToken(
        userToken: String,
        pushToken: String
    ) {

        val parameters = Parameter()

        parameters.request_name = Tag.PushToken.rawValue
        parameters.response_tag = Tag.PushToken.rawValue

        // Updates the token pair that every later record also sends as headers.
        this.userToken = userToken
        this.pushToken = pushToken

        sendRequest(
            parameter = parameters
        )

        debugInfo("🚀 ${Tag.PushToken.rawValue}")
    }

    fun logRefreshToken(
        userToken: String,
        pushToken: String
    ) {

        val parameters = Parameter()

        // Same flow as logPushToken, only under the refresh tag.
        parameters.request_name = Tag.RefreshToken.rawValue
        parameters.response_tag = Tag.RefreshToken.rawValue

        this.userToken = userToken
        this.pushToken = pushToken

        sendRequest(
            parameter = parameters
        )

        debugInfo("🚀 ${Tag.RefreshToken.rawValue}")
    }

    fun logError(
        requestName: String,
        requestUrl: String,
        requestParam: String,
        responseCode: String,
        responseContent: String,
        userToken: String,
        pushToken: String
    ) {
        val parameters = Parameter()

        // The failed request's name, URL, parameters, code and content go in the body under the
        // error tag, and the name also prefixes the local error log.
        parameters.request_name = requestName
        parameters.request_url = requestUrl
        parameters.request_param = requestParam
        parameters.response_tag = Tag.Error.rawValue
        parameters.response_code = responseCode
        parameters.response_content = responseContent

        this.userToken = userToken
        this.pushToken = pushToken

        sendRequest(
            parameter = parameters
        )

        debugError("⚠️ ${Tag.Error.rawValue} ${parameters.response_content}", requestName)
    }

    fun logout() {

        // Sends no record; pushToken and the device id are kept, so later records still carry
        // them.
        this.userToken = ""
        this.userMemberId = ""
        this.userDatabaseId = ""
    }

    // endregion

    // region Private Functions

    private fun sendRequest(parameter: Parameter) {

        // Every header below is read when the thread runs, not when sendRequest is called, so a
        // logout or log call made just after may already change this record's headers.
        Thread {
            try {
                (URL(System.getProperty("bites.snapshot.url", "https://logs.example/api/v1/logs/")).openConnection() as? HttpURLConnection)?.apply {
                    setRequestProperty("Content-Type", "application/json")
                    setRequestProperty("x-map72-source", source)
                    setRequestProperty("x-map72-app-id", appId)
                    setRequestProperty("x-map72-app-version", appVersion)
                    setRequestProperty("x-map72-app-build", appBuild)
                    setRequestProperty("x-map72-device-platform", devicePlatform)
                    setRequestProperty("x-map72-device-os", deviceOS)
                    setRequestProperty("x-map72-device-model", deviceModel)
                    setRequestProperty("x-map72-user-token", userToken)
                    setRequestProperty("x-map72-user-member-id", userMemberId)
                    setRequestProperty("x-map72-user-database-id", userDatabaseId)
                    setRequestProperty("x-map72-user-device-id", userDeviceId)
                    setRequestProperty("x-map72-push-token", pushToken)

                    // Enabling output makes the request a POST with the serialized parameter as
                    // its body.
                    doOutput = true

                    val b = json.encodeToString<Parameter>(parameter).toByteArray()
                    outputStream.write(b)
                    outputStream.close()

                    connect()

                    // Codes below 200 or from 301 up are logged, for example 500; 200 to 300 pass
                    // silently.
                    if (HttpURLConnection.HTTP_OK > responseCode || responseCode >= HttpURLConnection.HTTP_MOVED_PERM) {
                        debugError("⚠️ ${Tag.Error.rawValue} $responseCode $responseMessage",
                            "sendRequest"
                        )
                    }

                    this.disconnect()
                }
            } catch (tr: Throwable) {
                // Connection or encoding failures end the thread after logging; the record is not
                // resent.
                debugError(
                    "⚠️ ${Tag.Error.rawValue} ${tr.localizedMessage}",
                    "sendRequest",
                    tr
                )
                return@Thread
            }
        }.start()
    }

    private fun debugInfo(message: String): Int {
        return Log.i("Snapshot", message)
    }

    private fun debugError(message: String, requestName: String, tr: Throwable? = null): Int {
        // Prefixes the message with the request name, which is "sendRequest" for transport
        // failures.
        return Log.e("Snapshot", "$requestName $message", tr)
    }

    // endregion
}
