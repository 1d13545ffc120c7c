/*
 * Fetches the published reward catalogue types from the CMS GraphQL endpoint through Retrofit,
 * stores them in CMSManager's shared apiData and then persists them with saveData. request builds
 * a callback, passes the call to CMSManager.safeCallAPI, and reports an Outcome to the caller:
 * Success once the list is stored, or Failure after logging. On an unsuccessful HTTP response the
 * error body is parsed as JSON and its "errors" field goes to non-fatal reporting and
 * SnapshotManager; if parsing throws, the raw body is reported instead. The query params are built
 * once and reused for every request and every error report.
 */
package com.norlelio.thefoodpurveyor.manager_cms.api

import com.norlelio.snapshot.SnapshotManager
import com.norlelio.thefoodpurveyor.manager_cms.CMSManager
import com.norlelio.thefoodpurveyor.manager_cms.RewardContentType
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.services.DataRepository
import com.norlelio.thefoodpurveyor.tools.logError
import com.norlelio.thefoodpurveyor.tools.parseError
import com.norlelio.thefoodpurveyor.tools.recordNonFatalException
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

object CMSGetRewardContentTypesAPI {

    /**
     * Tag that identifies this endpoint in both error reporters.
     */
    private val apiName = CMSGetRewardContentTypesAPI::class.java.simpleName

    /**
     * The Retrofit proxy is created once, when the object is first used, from CMSManager's shared
     * Retrofit instance.
     */
    private val manager: Interface = CMSManager.retrofit.create(Interface::class.java)

    /**
     * Asks for at most 1000 published entries, so any entries past 1000 are not returned; each
     * entry carries the four listed fields.
     */
    val params = Parameter(
        query = "{ " +
                "rewardCatalogueType(" +
                " first: 1000," +
                " status: PUBLISHED" +
                ") " +
                "{ " +
                "contentItemId " +
                "displayText " +
                "catalogueName " +
                "sortPriority " +
                "} " +
                "}"
    )

    //region Parameters
    @Serializable
    data class Parameter(
        val query: String
    )
    //endregion

    //region Result
    data class Result(
        val data: RewardContentTypes
    )

    /**
     * Mirrors the GraphQL response shape data.rewardCatalogueType.
     */
    data class RewardContentTypes(
        val rewardCatalogueType: List<RewardContentType>
    )

    //endregion

    //region Interface
    interface Interface {
        // The path is resolved against the base URL of CMSManager.retrofit.
        @POST("api/graphql")
        fun api(@Body params: Parameter): Call<Result>
    }

    //endregion

    //region Request
    fun request(outcome: (outcome: Outcome) -> Unit) {
        val callback = object: Callback<Result> {
            // Network or conversion failures end up here; parseError turns the throwable into the
            // Outcome that is handed to the caller.
            override fun onFailure(call: Call<Result>, t: Throwable) {
                logError(t, "onFailure")

                val failure = t.parseError()
                outcome(failure)
            }

            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                if ( response.isSuccessful ) {
                    val result = response.body()
                    // A missing body stores null, replacing any earlier list, and the result is
                    // still reported as Success.
                    CMSManager.apiData.rewardContentTypes = result?.data?.rewardCatalogueType
                    // The data is saved before the caller is notified, so the caller sees
                    // persisted data.
                    CMSManager.saveData()
                    val success = Outcome.Success()
                    outcome(success)
                    return
                }
                //region if not successful
                else {
                    val code = response.code()
                    // string() reads the error stream, so it is read once here and this copy is
                    // reused for parsing and reporting.
                    val bodyString = response.errorBody()?.string()
                    // Retrofit leaves body() null on unsuccessful responses, so this usually holds
                    // the text "null".
                    val responseBodyString = response.body().toString()

                    val method: String = response.raw().request.method
                    val url: String = response.raw().request.url.toString()

                    // The try block yields the parsed failure; the catch block yields a fallback
                    // failure when the body cannot be parsed.
                    val failure: Outcome.Failure  = try {
                        // the error body has already been consumed above, so the stored copy is parsed
                        val parsedErrorResponse = if (response.isSuccessful) Json.encodeToJsonElement(response.body())
                        else Json.decodeFromString<JsonElement>(bodyString ?: "")

                        // A null body becomes "", which fails to decode, and a non-object JSON
                        // fails at jsonObject; both cases jump to the catch block.
                        val errors = parsedErrorResponse.jsonObject["errors"]
                        // If there is no "errors" key, the reports get fixed fallback text
                        // instead.
                        val errorMessage = errors?.toString() ?: "Unknown Error - No Error Message"

                        recordNonFatalException(
                            responseCode = code,
                            packageName = CMSManager.packageName,
                            params = params,
                            responseBody = responseBodyString,
                            responseJson = parsedErrorResponse.toString(),
                            error = errorMessage,
                            apiName = apiName
                        )

                        // The session token and push token are attached, with "" used when either
                        // is unset.
                        SnapshotManager.logError(
                            apiName,
                            "$method $url",
                            params.toString(),
                            code.toString(),
                            errors?.toString() ?: "Unknown Error - No Error Message",
                            DataRepository.token.value ?: "",
                            DataRepository.pushToken.value ?: ""
                        )

                        // When "errors" is absent, errors.toString() yields "null", and that text
                        // becomes the Failure message.
                        logError(Throwable(errors.toString()), "parseProdigiousError")
                        Outcome.Failure(
                            "Error",
                            errors.toString(),
                            code
                        )
                    } catch (t: Throwable) {
                        logError(t, "parseProdigiousError")

                        recordNonFatalException(
                            responseCode = code,
                            packageName = CMSManager.packageName,
                            params = params,
                            responseBody = responseBodyString,
                            responseJson = bodyString.toString(),
                            error = "Unknown Error - Failed to parse error message",
                            apiName = apiName
                        )

                        SnapshotManager.logError(
                            apiName,
                            "$method $url",
                            params.toString(),
                            code.toString(),
                            bodyString ?: "Unknown error - Failed to parse error message",
                            DataRepository.token.value ?: "",
                            DataRepository.pushToken.value ?: ""
                        )
                        // The message is the parse exception's text, not anything taken from the
                        // server body.
                        Outcome.Failure("Unknown Error", t.localizedMessage, code)
                    }

                    // Both branches end with exactly one callback to the caller for this response.
                    outcome(failure)
                    return
                }
                //endregion
            }
        }

        // Any Outcome that safeCallAPI produces itself is forwarded to the caller unchanged.
        CMSManager.safeCallAPI(
            manager.api(params),
            callback,
            outcome = { result -> outcome(result) }
        )
    }
    //endregion

}
