/*
 * Requests a gamification token for a member through a Retrofit GET and hands the token and an
 * Outcome to the caller's lambda. request writes the member id and timestamp into the single
 * shared params object. It then serializes params with a Moshi adapter into a query map and
 * enqueues the call asynchronously. A successful response yields the nested token. An HTTP error
 * body is parsed as JSON, reported through recordNonFatalException and SnapshotManager.logError,
 * and turned into an Outcome.Failure.
 */
package com.norlelio.thefoodpurveyor.manager_gamification.api

import com.norlelio.snapshot.SnapshotManager
import com.norlelio.thefoodpurveyor.manager_gamification.GamificationManager
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.services.DataRepository
import com.norlelio.thefoodpurveyor.tools.logError
import com.norlelio.thefoodpurveyor.tools.parseError
import com.norlelio.thefoodpurveyor.tools.recordNonFatalException
import com.norlelio.thefoodpurveyor.tools.toQueryMap
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.QueryMap

object GamificationGetTokenAPI {
    internal val apiName = this::class.java.simpleName

    private val manager = GamificationManager.retrofit.create(Interface::class.java)
    private val adapter =
        GamificationManager.moshi.adapter(Parameter::class.java)
    /**
     * One instance is shared by every call; each request overwrites both fields, and they are only
     * read when adapter.toJson runs just before enqueueing.
     */
    val params = Parameter(null, null)

    fun request(memberId: String, timestamp: String, outcome: (String?, Outcome) -> Unit) {
        params.member = memberId
        params.timestamp = timestamp
        // Name of the calling method, reported with errors
        val methodName = Thread.currentThread().stackTrace[2].methodName
        val callback = object : Callback<Result> {
            override fun onFailure(call: Call<Result>, t: Throwable) {
                logError(t, "onFailure")
                // Network and conversion failures land here and always report a null token.
                outcome(null, parseError(t))
            }

            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    // A successful response with no body still reports Success, but with a null
                    // token.
                    outcome(body?.result?.token, Outcome.Success())
                    return
                }
                val code = response.code()
                val errorMessage = response.errorBody()?.string()
                // On this path the body is normally null, so this is typically the string "null".
                val bodyMessage = response.body().toString()
                val callMethod = response.raw().request.method
                val callUrl = response.raw().request.url.toString()
                val failure: Outcome.Failure = run {
                    try {
                        // Successful responses already returned above, so only the else branch
                        // runs here.
                        val json = if (response.isSuccessful) {
                            Json.encodeToJsonElement(response.body())
                        } else {
                            // An empty or non-JSON error body throws, and so does a JSON value
                            // that is not an object at jsonObject below; the catch block handles
                            // both.
                            Json.decodeFromString<JsonElement>(errorMessage ?: "")
                        }
                        // When the error JSON has no "errors" key this is null, so the messages at
                        // the log call and in the Failure become the text "null".
                        val error = json.jsonObject["errors"]
                        recordNonFatalException(
                            code,
                            null,
                            bodyMessage,
                            json.toString(),
                            error?.toString()
                                ?: "Unknown Error - No Error Message",
                            GamificationManager.packageName,
                            apiName
                        )
                        SnapshotManager.logError(
                            methodName!!,
                            "$callMethod $callUrl",
                            null.toString(),
                            code.toString(),
                            error?.toString()
                                ?: "Unknown Error - No Error Message",
                            DataRepository.token.value ?: "",
                            DataRepository.pushToken.value ?: ""
                        )
                        logError(Throwable(error.toString()), "parseGamificationError")
                        // The labelled return makes this Failure the value of run rather than
                        // leaving onResponse.
                        return@run Outcome.Failure(
                            "Error",
                            error.toString(),
                            code
                        )
                    } catch (t: Throwable) {
                        // The fallback reports the raw error body text instead of the parsed
                        // "errors" field, and the Failure carries the exception's message.
                        logError(t, "parseGamificationError")
                        recordNonFatalException(
                            code,
                            null,
                            bodyMessage,
                            errorMessage.toString(),
                            "Unknown Error",
                            GamificationManager.packageName,
                            apiName
                        )
                        SnapshotManager.logError(
                            methodName!!,
                            "$callMethod $callUrl",
                            null.toString(),
                            code.toString(),
                            errorMessage
                                ?: "Unknown Error - No Error Message",
                            DataRepository.token.value ?: "",
                            DataRepository.pushToken.value ?: ""
                        )
                        Outcome.Failure(
                            "Unknown Error",
                            t.localizedMessage,
                            code
                        )
                    }
                }
                // The error path always ends here with a null token and the Failure built above,
                // whichever branch produced it.
                outcome(null, failure)
                return
            }
        }

        // Moshi turns the two fields into JSON, and toQueryMap converts that into the string map
        // passed as query parameters.
        val paramsJson = adapter.toJson(params)

        manager.api(paramsJson.toQueryMap()).enqueue(callback)
    }

    interface Interface {
        /**
         * The path is relative to the base URL configured on GamificationManager.retrofit.
         */
        @GET("api/services/app/AchievementBadges/GetToken")
        fun api(@QueryMap params: Map<String, String>): Call<Result>
    }

    @Serializable
    data class Parameter(
        var member: String?,
        var timestamp: String?
    )

    /**
     * The expected response shape nests the token under "result", next to a success flag that is
     * never checked.
     */
    @Serializable
    data class Result(
        val result: Token,
        val success: Boolean
    )

    @Serializable
    data class Token(
        val token: String
    )
}
