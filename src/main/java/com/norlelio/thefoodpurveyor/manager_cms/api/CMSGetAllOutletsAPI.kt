/*
 * Fetches all published outlets from the CMS GraphQL endpoint and stores them in CMSManager's
 * shared data. request builds a Retrofit callback and hands the call to CMSManager.safeCallAPI. On
 * a successful response the callback replaces CMSManager.apiData.outlets, persists it with
 * saveData and reports success. On an error status it extracts the "errors" field from the error
 * body, reports it to the non-fatal recorder, SnapshotManager and logError, then delivers an
 * Outcome.Failure; transport failures go through parseError instead.
 */
package com.norlelio.thefoodpurveyor.manager_cms.api

import com.norlelio.snapshot.SnapshotManager
import com.norlelio.thefoodpurveyor.manager_cms.CMSManager
import com.norlelio.thefoodpurveyor.manager_cms.Outlet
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

object CMSGetAllOutletsAPI {
    /**
     * Used as the API tag in every error report below.
     */
    private val apiName = this.javaClass.simpleName
    /**
     * Built once, when the object is first accessed, from CMSManager's shared Retrofit instance.
     */
    private val manager: Interface = CMSManager.retrofit.create(Interface::class.java)

    /**
     * A single fixed query requesting PUBLISHED outlets sorted by displayText ascending; it is
     * also sent along with error reports.
     */
    val params = Parameter(
        query = "{ outlet(status: PUBLISHED, orderBy: {displayText: ASC}) { contentItemId displayText outletName outletType { contentItems { ... on OutletType {  contentItemId displayText typeName } } } outletCode latitude longitude outletAddress outletOperatingHours outletStoreManager outletStoreEmail outletContactNumber outletPin outletDescription outletLocation } }"
    )

    /**
     * outcome receives Success or Failure from the callback, plus whatever safeCallAPI passes to
     * its trailing lambda.
     */
    fun request(outcome: (Outcome) -> Unit) {
        val callback: Callback<Result> = object : Callback<Result> {
            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                if (response.isSuccessful) {
                    // If the body or its data is null, the safe-call chain stores null; the
                    // previous list is replaced, not merged, and saveData still runs.
                    CMSManager.apiData.outlets = response.body()?.data?.outlet
                    CMSManager.saveData()
                    outcome(Outcome.Success())
                } else {
                    val code = response.code()
                    // The error body is read once here and reused below, because an OkHttp
                    // response body can only be consumed once.
                    val responseBody = response.errorBody()?.string()
                    val responseRaw = response.body().toString()
                    val method = response.raw().request.method
                    val url = response.raw().request.url.toString()

                    // Inside this branch isSuccessful is false, so jsonElement always comes from
                    // decoding responseBody; a null body decodes "", which throws and falls to the
                    // catch.
                    val failure = try {
                        // the error body has already been read above, so reuse it
                        val jsonElement =
                            if (response.isSuccessful) Json.encodeToJsonElement(response.body())
                            else Json.decodeFromString<JsonElement>(responseBody ?: "")

                        // try to get the error message
                        val messageJson = jsonElement.jsonObject["errors"]
                        // The whole error JSON is kept for the report, while messageParsed holds
                        // only the "errors" part.
                        val messageUnserialised = jsonElement.toString()
                        val messageParsed = messageJson?.toString() ?: "Unknown Error - No Error Message"

                        // record the non-fatal exception
                        recordNonFatalException(code, params, responseRaw, messageUnserialised, messageParsed, CMSManager.packageName, apiName)

                        // snapshot
                        SnapshotManager.logError(apiName, "$method $url", params.toString(), "$code", messageJson?.toString() ?: "Unknown Error - No Error Message", DataRepository.token.value ?: "", DataRepository.pushToken.value ?: "")

                        // log the error
                        logError(Throwable(messageJson.toString()), "parseProdigiousError")

                        // send error json to presentation layer
                        Outcome.Failure("Error", messageJson.toString(), code)
                    } catch (e: Throwable) {
                        // Reached when the error body is empty, isn't JSON, or isn't a JSON
                        // object; the failure then carries the exception's localized message.
                        logError(e, "parseProdigiousError")

                        // record the non-fatal exception
                        recordNonFatalException(code, params, responseRaw, responseBody.toString(), "Unknown Error - Failed to parse error message", CMSManager.packageName, apiName)

                        // snapshot
                        SnapshotManager.logError(apiName, "$method $url", params.toString(), "$code", responseBody ?: "Unknown error - Failed to parse error message", DataRepository.token.value ?: "", DataRepository.pushToken.value ?: "")

                        // send error message to user
                        Outcome.Failure("Unknown Error", e.localizedMessage, code)
                    }

                    // send failure outcome to presentation layer
                    outcome(failure)
                }
            }

            // Called when no HTTP response arrived, such as a network or serialization error.
            override fun onFailure(call: Call<Result>, t: Throwable) {
                logError(t, "onFailure") // log exception
                outcome(parseError(t))
            }
        }
        // do the api call and callback
        CMSManager.safeCallAPI(manager.api(params), callback) { response -> outcome(response) }
    }

    ///* API
    interface Interface {
        /**
         * Relative path, resolved against the base URL of CMSManager.retrofit.
         */
        @POST("api/graphql")
        fun api(@Body params: Parameter): Call<Result>
    }

    ///* Parameter
    @Serializable
    data class Parameter(val query: String)

    ///* Result
    data class Result(val data: OutletData)

    ///* Units
    data class OutletData(val outlet: List<Outlet>)
}
