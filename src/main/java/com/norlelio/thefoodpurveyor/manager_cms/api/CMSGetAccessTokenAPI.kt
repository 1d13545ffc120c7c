package com.norlelio.thefoodpurveyor.manager_cms.api

import com.norlelio.common72.maskAll
import com.norlelio.snapshot.SnapshotManager
import com.norlelio.thefoodpurveyor.manager_cms.CMSManager
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.services.DataRepository
import com.norlelio.thefoodpurveyor.services.SharedPreferences
import com.norlelio.thefoodpurveyor.tools.logError
import com.norlelio.thefoodpurveyor.tools.parseError
import com.norlelio.thefoodpurveyor.tools.recordNonFatalException
import com.norlelio.thefoodpurveyor.tools.toQueryMap
import com.squareup.moshi.Json
import com.squareup.moshi.JsonAdapter
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import kotlinx.serialization.json.Json as SerializationJson

/**
 * A singleton that requests an access token for retrieving files from the CMS.
 *
 * @see [SharedPreferences]
 * @see [DataRepository]
 */
object CMSGetAccessTokenAPI {

    ///////////////////////////////////////////////////////////////////////
    // PROPERTIES
    ///////////////////////////////////////////////////////////////////////

    /** The name of the API used for logging. */
    private val apiName = this::class.java.simpleName

    /** The Retrofit API interface. */
    private val manager = CMSManager.retrofit.create(Interface::class.java)

    /** The Moshi adapter for parsing the parameters. */
    private val adapter: JsonAdapter<Parameter> = CMSManager.moshi.adapter(Parameter::class.java)

    /**
     * Contains parameters to include in the GET access token request.
     *
     * @property grantType The grant type for the request. This should always be
     * "client_credentials" for this app and service. Field: grant_type
     * @property clientId The client id for the app. Field: client_id
     * @property clientSecret The client secret for the app. Field: client_secret
     */
    @Serializable
    data class Parameter(
        @Json(name = "grant_type") val grantType: String,
        @Json(name = "client_id") var clientId: String?,
        @Json(name = "client_secret") var clientSecret: String?,
    )

    /**
     * Contains data to include in the GET access token response.
     *
     * @property accessToken The access token.
     * @property expiresIn How long the access token is valid for.
     * @property tokenType The type of token.
     */
    data class Result(
        @Json(name = "access_token") var accessToken: String,
        @Json(name = "expires_in") var expiresIn: Int,
        @Json(name = "token_type") var tokenType: String
    )

    /** Contains parameters to include in the GET access token request. */
    val params = Parameter(
        "client_credentials",
        clientId = null,
        clientSecret = null
    )

    ///////////////////////////////////////////////////////////////////////
    // INTERFACE
    ///////////////////////////////////////////////////////////////////////

    /**
     * An interface to define endpoints for retrieving an access token for the CMS.
     */
    interface Interface {

        /**
         * Gets an access token to access private files from the CMS.
         *
         * @param params The parameters to include in the request.
         * @return A Call object that can be executed to get an access token.
         */
        @FormUrlEncoded
        @POST("connect/token")
        fun api(@FieldMap params: Map<String, String?>): Call<Result>
    }

    ///////////////////////////////////////////////////////////////////////
    // CALL
    ///////////////////////////////////////////////////////////////////////

    /**
     * Gets an access token for retrieving files from the CMS.
     *
     * @param outcome A lambda function that will be called when the network
     * request is complete. Returns [Outcome].
     */
    fun request(outcome: (Outcome) -> Unit) {

        // params is one instance shared by every call. The credentials are written into it before
        // adapter.toJson runs below, so the encoded fields carry them.
        params.apply {
            clientId = "YOUR_CLIENT_ID"
            clientSecret = "YOUR_CLIENT_SECRET"
        }

        // Creates a callback that will handle the response from the server.
        // It will parse the response and return an outcome to the
        // completion handler.
        val callback = object : Callback<Result> {
            // This runs only when no HTTP response was received, such as a network error or a
            // failure to build or parse the call. There is no status code to report.
            override fun onFailure(call: Call<Result>, throwable: Throwable) {
                // Logs an error message.
                logError(throwable, "onFailure")

                // Calls the completion handler with the parsed error.
                outcome(parseError(throwable))
            }

            // Retrofit calls this for every HTTP response, including 4xx and 5xx, so success is
            // decided by isSuccessful (a 2xx code) and not by which callback ran.
            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                // Each branch assigns result exactly once, and outcome is called with it only
                // after logging has finished.
                val result: Outcome

                // If the request was successful, stores the token and calls the
                // completion handler with success.
                result = if (response.isSuccessful) {
                    // The "Bearer " prefix becomes part of the stored value. All three stores
                    // below receive the prefixed string, not the raw access token.
                    val token = "Bearer ${response.body()?.accessToken}"

                    // The token property of the CMSManager
                    // is set so that it will be reused for future requests.
                    CMSManager.token = token

                    // The cmsToken property of the DataRepository is updated
                    // so that it will be used in future requests.
                    DataRepository.cmsToken.postValue(token)

                    // The cmsToken property of SharedPreferences is updated with the
                    // most recent CMS token.
                    SharedPreferences.cmsToken = token

                    // Calls the completion handler with success result.
                    Outcome.Success()

                    // If not, records and logs the error and calls the completion
                    // handler with an error defined by the server.
                } else {
                    // The code, request method and URL are captured before the try so that both
                    // the parsed and the unparsed error paths can report them.
                    val code = response.code()
                    // Reading the error body consumes it, so this string is the only copy
                    // available to both the parse attempt and the catch branch.
                    val errorMessage = response.errorBody()?.string()
                    // For a non-2xx response Retrofit's body() is null, so this string reads
                    // "null". The server's payload is in errorMessage.
                    val bodyMessage = "${response.body()}"
                    val type = response.raw().request.method
                    val url = response.raw().request.url.toString()
                    // The reports below get a copy of params with the client id and secret masked.
                    val params = params.copy(clientId = params.clientId?.maskAll(), clientSecret = params.clientSecret?.maskAll())

                    // Parses relevant errors from response.
                    try {
                        val json = if (response.isSuccessful) {
                            SerializationJson.encodeToJsonElement(response.body())
                        } else {
                            // The error body can only be read once, so the text read above is reused.
                            val string = errorMessage ?: ""
                            // An empty or non-JSON error body makes this decode throw, and so does
                            // a top-level value that is not an object when jsonObject is read
                            // below. Either way the catch branch reports the raw error text
                            // instead.
                            SerializationJson.decodeFromString<JsonElement>(string)
                        }

                        // Gets an error messages from the server.
                        val error = json.jsonObject["errors"]

                        // Records the non-fatal exception.
                        recordNonFatalException(
                            code,
                            params,
                            "$bodyMessage",
                            json.toString(),
                            error?.toString() ?: "Unknown Error - No Error Message",
                            CMSManager.packageName,
                            apiName
                        )

                        // Logs the error to the snapshot manager.
                        SnapshotManager.logError(
                            apiName,
                            "${type} ${url}",
                            "${params}",
                            "$code",
                            error?.toString() ?: "Unknown Error - No Error Message",
                            DataRepository.token.value ?: "",
                            DataRepository.pushToken.value ?: ""
                        )

                        // Both the parsed and unparsed error paths log under the same tag.
                        logError(Throwable(error.toString()), "parseProdigiousError")

                        // Sets the completion handler with the response code and message.
                        Outcome.Failure(
                            responseCode = code,
                            title = "Error",
                            message = error.toString()
                        )

                    } catch (throwable: Throwable) {

                        // Logs error message for thrown error during parsing.
                        logError(throwable, "parseProdigiousError")

                        // Records the non-fatal exception.
                        recordNonFatalException(
                            code,
                            params,
                            "$bodyMessage",
                            "${errorMessage.toString()}",
                            "Unknown Error - Failed to parse error message",
                            CMSManager.packageName,
                            apiName
                        )
                        // Logs the error to the snapshot manager.
                        SnapshotManager.logError(
                            apiName,
                            "${type} ${url}",
                            "${params}",
                            "$code",
                            errorMessage
                                ?: "Unknown error - Failed to parse error message",
                            DataRepository.token.value ?: "",
                            DataRepository.pushToken.value ?: ""
                        )

                        // Sets the completion handler with the response code and message.
                        Outcome.Failure(
                            responseCode = code,
                            title = "Unknown Error",
                            message = throwable.localizedMessage
                        )
                    }
                }

                // Calls the completion handler with the result of the call.
                outcome(result)
            }
        }

        // Encodes the parameters as a JSON string.
        val jsonMessage = adapter.toJson(params)

        // Builds a FieldMap then executes the call.
        val fields = jsonMessage.toQueryMap()
        // Moshi writes the keys from the @Json names on Parameter, for example
        // {"grant_type":"client_credentials", ...}. The @FormUrlEncoded endpoint sends them as
        // form fields.
        val call = manager.api(fields)
        // enqueue returns at once, so request finishes before outcome runs. Retrofit then calls
        // exactly one of onFailure or onResponse, so outcome is invoked once per request.
        call.enqueue(callback)
    }
}
