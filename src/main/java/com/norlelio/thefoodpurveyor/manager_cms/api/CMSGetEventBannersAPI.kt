/*
 * Fetches the event banners active right now from the CMS GraphQL endpoint and keeps them in
 * CMSManager's shared data. request reads params once and sends the query through
 * CMSManager.safeCallAPI. On a successful status it stores the banner list in CMSManager.apiData,
 * saves it, then reports success. Any other status has its error body parsed as JSON, logged to
 * crash reporting and SnapshotManager, and returned as a Failure. Transport failures are turned
 * into an outcome by parseError.
 */
package com.norlelio.thefoodpurveyor.manager_cms.api

import com.norlelio.snapshot.SnapshotManager
import com.norlelio.thefoodpurveyor.manager_cms.CMSManager
import com.norlelio.thefoodpurveyor.manager_cms.EventBanner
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

import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * As a singleton, the Retrofit proxy and apiName are created on first use and shared by every
 * request.
 */
object CMSGetEventBannersAPI {

    //----------------------------------------------------------------------------------------//
    //API Info
    //----------------------------------------------------------------------------------------//
    private val apiName = this::class.java.simpleName
    private val manager = CMSManager.retrofit.create(Interface::class.java)
    /**
     * The whole GraphQL query travels in the POST body, inside Parameter.
     */
    interface Interface { @POST("api/graphql") fun api(@Body params: Parameter) : retrofit2.Call<Result> }

    /**
     * Built on each read, so both date bounds carry the time of the request. The query asks for
     * published banners whose start is not after that time and whose end is not before it, newest
     * modified first.
     */
    val params get() = CMSGetEventBannersAPI.Parameter("{ eventContentBanner(eventBannerStartDate_LessThanEqual: \"${getGMTDateTime()}\" eventBannerEndDate_GreaterThanEqual: \"${getGMTDateTime()}\", status: PUBLISHED, orderBy: {modifiedUtc: DESC}) { contentItemId displayText eventBannerStartDate eventBannerEndDate bannerImage { urls } sortPriority eventRedirectLink { contentItems { contentItemId contentType displayText } } rewardRedirectLink { contentItems { contentItemId contentType displayText } } } }")
    /**
     * Each branch below ends by calling outcome with either Success or Failure.
     */
    fun request(outcome: (Outcome) -> Unit) {
        // Read once, so the error reports show the query this request sent
        val params = params
        val call = manager.api(params)
        CMSManager.safeCallAPI(call, object : Callback<Result> {
            override fun onFailure(call: retrofit2.Call<Result>, t: Throwable) { logError(t, "onFailure"); outcome(t.parseError()) }
            override fun onResponse(call: retrofit2.Call<Result>, response: Response<Result>) {
                if (response.isSuccessful) {
                    val result = response.body()
                    // A null body stores null here, which replaces any banners kept before, and
                    // saveData still runs.
                    CMSManager.apiData.eventBanners = result?.data?.eventContentBanner
                    CMSManager.saveData()
                    outcome(Outcome.Success())
                } else {
                    // A response body can be read only once, so it is kept here for both the try
                    // and the catch reports.
                    val errorBody = response.errorBody()?.string()
                    // Parse the "errors" entry of the server reply and report it
                    val result = try {
                        // This branch only runs for an unsuccessful status, so the error body is
                        // decoded. A missing body becomes an empty string, and that fails to
                        // parse, which sends control to the catch.
                        val fullResult = if (response.isSuccessful) Json.encodeToJsonElement(response.body()) else Json.decodeFromString<JsonElement>(errorBody ?: "")
                        // jsonObject throws if the top-level JSON is not an object. If there is no
                        // "errors" key, the reports below use the fallback text.
                        val serverErrorMessage = fullResult.jsonObject["errors"]
                        recordNonFatalException(response.code(), params, response.body().toString(), fullResult.toString(), serverErrorMessage?.toString() ?: "Unknown Error - No Error Message", CMSManager.packageName, apiName)
                        // The snapshot log records the HTTP method and URL of the request that was
                        // sent, plus both tokens, or empty strings when unset.
                        SnapshotManager.logError(apiName, "${response.raw().request.method} ${response.raw().request.url}", params.toString(), response.code().toString(), serverErrorMessage?.toString() ?: "Unknown Error - No Error Message", DataRepository.token.value ?: "", DataRepository.pushToken.value ?: "")
                        logError(Throwable(serverErrorMessage.toString()), "parseProdigiousError")
                        // The message is the JSON text of the "errors" entry, paired with the HTTP
                        // status code.
                        Outcome.Failure("Error", serverErrorMessage.toString(), response.code())
                    }
                    catch (e: Throwable) {
                        // This handles a body that is not valid JSON or not an object, so the raw
                        // error text is reported instead of a parsed entry.
                        logError(e, "parseProdigiousError")
                        recordNonFatalException(response.code(), params, response.body().toString(), errorBody.toString(), "Unknown Error - Failed to parse error message", CMSManager.packageName, apiName)
                        SnapshotManager.logError(apiName, "${response.raw().request.method} ${response.raw().request.url}", params.toString(), response.code().toString(), errorBody ?: "Unknown error - Failed to parse error message", DataRepository.token.value ?: "", DataRepository.pushToken.value ?: "")
                        Outcome.Failure("Unknown Error", e.localizedMessage, response.code())
                    }
                    outcome(result)
                }
            }
        }) { outcome(it) }
    }

    //----------------------------------------------------------------------------------------//
    //API Data
    //----------------------------------------------------------------------------------------//
    data class Result(val data: CMSGetEventBannersAPI.EventContentBanner)
    /**
     * The property names mirror the response's JSON path data.eventContentBanner.
     */
    data class EventContentBanner(val eventContentBanner: List<EventBanner>)
    /**
     * The field name becomes the JSON key "query" that the GraphQL endpoint reads.
     */
    @Serializable
    data class Parameter(val query: String)

    //----------------------------------------------------------------------------------------//
}
