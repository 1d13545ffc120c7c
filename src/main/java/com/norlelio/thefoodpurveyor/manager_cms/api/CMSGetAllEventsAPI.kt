/*
 * Fetches the events currently on display from the CMS through a GraphQL POST, stores them on the
 * shared CMSManager.apiData and reports the result to the caller as an Outcome. A request takes
 * this path: params builds the query, manager.api turns it into a Retrofit Call, and
 * CMSManager.safeCallAPI runs that call with the callback. A successful response saves the event
 * list. An error response has its "errors" field parsed out, reported to non-fatal tracking and
 * SnapshotManager, and returned as a Failure. If that parsing throws, a fallback sends generic
 * reports and a generic Failure instead.
 */
package com.norlelio.thefoodpurveyor.manager_cms.api

import com.norlelio.snapshot.SnapshotManager
import com.norlelio.thefoodpurveyor.manager_cms.CMSManager
import com.norlelio.thefoodpurveyor.manager_cms.Event
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.services.DataRepository
import com.norlelio.thefoodpurveyor.tools.getGMTDateTime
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

object CMSGetAllEventsAPI {

    /**
     * The simple class name of this object, used as the API tag in both error reports.
     */
    val apiName = this::class.java.simpleName

    /**
     * Retrofit builds the Interface implementation once, when the object is first used, so the
     * "api/graphql" path resolves against whatever base URL CMSManager.retrofit carries.
     */
    private val manager: Interface = CMSManager.retrofit.create(Interface::class.java)

    /**
     * The query string is built on each read, so both date bounds carry the GMT time of the
     * request. Both bounds read the clock separately, so they can differ slightly.
     */
    val params get() = Parameter(
        query = "{ event(displayStartDate_LessThanEqual: \"${getGMTDateTime()}\" displayEndDate_GreaterThanEqual: \"${getGMTDateTime()}\", status: PUBLISHED, orderBy: {modifiedUtc: DESC}) { contentItemId displayText eventName eventContentType { contentItems { ... on EventContentType { contentItemId displayText contentName sortPriority } } } eventStartDate eventEndDate displayStartDate displayEndDate sortPriority mobileImage { urls } pageContent termsAndConditions tags } }"
    )

    /**
     * Each request sends one POST whose body is a Parameter, which holds only the GraphQL query
     * text.
     */
    interface Interface {
        @POST("api/graphql")
        fun api(@Body params: Parameter): Call<Result>
    }

    /**Params*/
    @Serializable
    data class Parameter(
        val query: String
    )

    /**Result*/
    data class Result(val data: EventData)

    /**
     * Mirrors the response shape { data: { event: [...] } }, so the list under event becomes the
     * stored events.
     */
    data class EventData(val event: List<Event>)



    //     -------------  ------------   ---------   -------   -----   ---   --   -
    //     -                                + Functions +                        -
    //     -   --   ---   -----   -------   ---------   ------------   -------------
    /**:request*/
    fun request(
        outcome: (outcome: Outcome) -> Unit
    ) {
        // Read once, so the error reports show the query this request sent
        val params = params
        CMSManager.safeCallAPI(
            call = manager.api(params = params),
            callBack = object : Callback<Result> {

                /** Failure*/
                override fun onFailure(call: Call<Result>, t: Throwable) {
                    // Runs when no HTTP response arrives at all, for example on a network error,
                    // so there is no status code or body to inspect.
                    logError(error = t, function = "onFailure")
                    // parseError turns the throwable into the Outcome the caller receives.
                    outcome(parseError(error = t))
                }

                /** Response*/
                override fun onResponse(call: Call<Result>, response: Response<Result>) {

                    when {
                        // isSuccessful covers only 2xx codes, so a 4xx or 5xx with a JSON error
                        // body takes the else branch.
                        response.isSuccessful -> {
                            val result = response.body()

                            // A missing body or data field stores null here and still reports
                            // Success. The list is assigned before saveData so that saveData sees
                            // the new events.
                            CMSManager.apiData.events = result?.data?.event
                            CMSManager.saveData()

                            outcome(Outcome.Success())
                        }
                        else -> {

                            /*The error body can only be read once*/
                            val errorBody = response.errorBody()?.string()

                            /*We create an invoking function so the code looks cleaner*/
                            val parseProdigiousError: (error: Throwable) -> Outcome.Failure = { error ->

                                logError(error = error, function = "parseProdigiousError")
                                recordNonFatalException(
                                    response.code(),
                                    params,
                                    "${response.body()}",
                                    "$errorBody",
                                    "Unknown Error - Failed to parse error message",
                                    CMSManager.packageName,
                                    apiName
                                )
                                SnapshotManager.logError(
                                    apiName,
                                    "${response.raw().request.method} ${response.raw().request.url}",
                                    params.toString(),
                                    "${response.code()}",
                                    errorBody ?: "Unknown error - Failed to parse error message",
                                    DataRepository.token.value ?: "",
                                    DataRepository.pushToken.value ?: ""
                                )

                                Outcome.Failure(
                                    "Unknown Error",
                                    error.localizedMessage,
                                    response.code()
                                )
                            }

                            /*We wrap the entire thing in a try catch just in case we get a JSON error, server issue, etc*/
                            val failure = try {

                                /*A successful body is encoded to JSON, an error body is parsed from its text*/
                                val json = when {
                                    // Inside the error branch isSuccessful is false, so the error
                                    // body text is what gets parsed.
                                    response.isSuccessful -> Json.encodeToJsonElement(
                                        response.body()
                                    )
                                    else -> {
                                        // A null or non-JSON error body makes this throw, which
                                        // sends control to the catch below.
                                        Json.decodeFromString<JsonElement>(
                                            errorBody ?: ""
                                        )
                                    }
                                }
                                // jsonObject throws if the top-level JSON is not an object, which
                                // lands in the catch. If there is no "errors" key, errorMessage is
                                // null and the reports use the "No Error Message" text.
                                val errorMessage = json.jsonObject["errors"]

                                /*Error Tracking*/
                                recordNonFatalException(
                                    response.code(),
                                    params,
                                    "${response.body()}",
                                    "$json",
                                    errorMessage?.toString() ?: "Unknown Error - No Error Message",
                                    CMSManager.packageName,
                                    apiName
                                )
                                // Logs the HTTP method and URL of the sent request, the query, the
                                // status code and the error text, along with the current auth and
                                // push tokens. A missing token is sent as an empty value.
                                SnapshotManager.logError(
                                    apiName,
                                    "${response.raw().request.method} ${response.raw().request.url}",
                                    "$params",
                                    "${response.code()}",
                                    errorMessage?.toString()
                                        ?: "Unknown Error - No Error Message",
                                    DataRepository.token.value ?: "",
                                    DataRepository.pushToken.value ?: ""
                                )

                                /*The "errors" field is reported as the failure*/
                                val stringVersionOfJsonErrorResponse = json.jsonObject["errors"].toString()
                                // When "errors" is absent, toString on the null lookup gives the
                                // text "null", and that text becomes the failure message.
                                logError(Throwable(stringVersionOfJsonErrorResponse), "parseProdigiousError")
                                // Keeps the HTTP status code, so a caller can tell, say, a 401
                                // from a 500.
                                Outcome.Failure(
                                    "Error",
                                    stringVersionOfJsonErrorResponse,
                                    response.code()
                                )

                            } catch (throwable: Throwable) {

                                /*The error response could not be parsed*/
                                parseProdigiousError(throwable)
                            }
                            // Each error response produces exactly one callback, either the parsed
                            // failure or the fallback from parseProdigiousError.
                            outcome(failure)
                        }
                    }
                }
            }
        ) { outcome(it) }
    }
}
