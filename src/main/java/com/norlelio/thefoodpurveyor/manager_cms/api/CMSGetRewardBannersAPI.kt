/*
 * Fetches the reward banners that are published and active right now from the CMS GraphQL
 * endpoint, and stores them in CMSManager's shared apiData. request builds the query once through
 * params and passes the Retrofit call to CMSManager.safeCallAPI. Every result goes back through
 * the outcome callback. On success the banner list replaces apiData.rewardBanners before saveData
 * runs. On an HTTP error status the error body is parsed for an errors field, recorded as a
 * non-fatal exception and in a Snapshot log, and returned as Outcome.Failure.
 */
package com.norlelio.thefoodpurveyor.manager_cms.api

import com.norlelio.snapshot.SnapshotManager
import com.norlelio.thefoodpurveyor.manager_cms.CMSManager
import com.norlelio.thefoodpurveyor.manager_cms.RewardBanner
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

object CMSGetRewardBannersAPI {

    /**
     * Holds the object's simple class name, which tags every non-fatal record and Snapshot log
     * this object writes.
     */
    private val apiName: String = this::class.java.simpleName

    /**
     * Created when the object is first accessed, so CMSManager.retrofit must already be configured
     * by then.
     */
    private val service: Interface = CMSManager.retrofit.create(Interface::class.java)

    /**
     * Built on each read, so both date filters carry the time of the request. The query keeps
     * banners whose window covers that instant, newest edit first.
     */
    val params get() = Parameter( "{ rewardBanner(" +
            "rewardBannerStartDate_LessThanEqual: \"${getGMTDateTime()}\" " +
            "rewardBannerEndDate_GreaterThanEqual: \"${getGMTDateTime()}\", " +
            "status: PUBLISHED, " +
            "orderBy: {modifiedUtc: DESC}) { " +
            "contentItemId displayText rewardBannerStartDate rewardBannerEndDate " +
            "rewardBannerImage { urls } " +
            "rewardRedirectLink { contentItems { contentItemId contentType displayText } } " +
            "sortPriority } }")

    /**
     * Each path in the callback ends by passing one Outcome to the caller. The trailing lambda
     * given to safeCallAPI forwards any Outcome that safeCallAPI produces on its own.
     */
    fun request(outcome: (Outcome) -> Unit) {

        // Read once, so the error reports show the query this request sent
        val params = params
        CMSManager.safeCallAPI(service.api(params = params), object : Callback<Result> {

            override fun onFailure(call: Call<Result>, t: Throwable) {
                // Retrofit calls onFailure when no HTTP response arrived, for example on a network
                // or conversion error, so there is no status code to report.
                logError(t, "onFailure")

                // Create Error Alert
                val message = parseError(t)

                // Complete callback
                outcome(message)
            }

            override fun onResponse(call: Call<Result>, response: Response<Result>) {

                if (response.isSuccessful) {

                    // A missing body or data block sets rewardBanners to null, which clears any
                    // earlier list. Success is still reported in that case. The list is assigned
                    // before saveData so the saved copy includes it.
                    CMSManager.apiData.apply { rewardBanners = response.body()?.data?.rewardBanner }
                    CMSManager.saveData()

                    // Complete callback
                    outcome(Outcome.Success())

                } else {
                    val errorCode = response.code()
                    val errorBody = response.errorBody()?.string()
                    val requestBody = response.body().toString()
                    // Combines the HTTP method and the full request URL into one string for the
                    // Snapshot log.
                    val url = "${response.raw().request.method} ${response.raw().request.url}"

                    // Process what may probably be an API server error
                    val message = try {
                        // If response is not successful, try to parse errors
                        val errorJson =
                            if (response.isSuccessful) Json.encodeToJsonElement(
                                response.body()
                            )
                            else Json.decodeFromString<JsonElement>(
                                errorBody ?: ""
                            )

                        // Cast JsonElement, to a JsonObject output of errors
                        val errors = errorJson.jsonObject["errors"]

                        // Record errors for tracking / debugging
                        recordNonFatalException(
                            errorCode,
                            params,
                            requestBody,
                            errorJson.toString(),
                            errors?.toString()
                                ?: "Unknown Error - No Error Message",
                            CMSManager.packageName,
                            apiName
                        )

                        // Create Snapshot Error Log
                        SnapshotManager.logError(
                            apiName,
                            url,
                            params.toString(),
                            errorCode.toString(),
                            errors?.toString()
                                ?: "Unknown Error - No Error Message",
                            DataRepository.token.value ?: "",
                            DataRepository.pushToken.value ?: ""
                        )

                        // Logs the server's errors JSON as text. If the body has no errors key,
                        // errors is null and is logged as that text.
                        logError(Throwable(errors.toString()), "parseProdigiousError")

                        // Returns the raw errors JSON text as the failure message, together with
                        // the HTTP status code.
                        Outcome.Failure("Error", errors.toString(), errorCode)

                    } catch (thrownNow: Throwable) {

                        // This branch is reached when the error body is missing or empty, because
                        // decoding an empty string throws. It is also reached when the body is
                        // JSON but not an object, because jsonObject then throws.
                        logError(thrownNow, "parseProdigiousError")

                        // Record exception
                        recordNonFatalException(
                            errorCode,
                            params,
                            requestBody,
                            errorBody.toString(),
                            "Unknown Error - Failed to parse error message",
                            CMSManager.packageName,
                            apiName
                        )

                        // Create Snapshot Error Log
                        SnapshotManager.logError(
                            apiName,
                            url,
                            params.toString(),
                            errorCode.toString(),
                            errorBody
                                ?: "Unknown error - Failed to parse error message",
                            DataRepository.token.value ?: "",
                            DataRepository.pushToken.value ?: ""
                        )

                        // The message here comes from the parsing exception, not from the server,
                        // because the server's reply could not be read.
                        Outcome.Failure(
                            "Unknown Error",
                            thrownNow.localizedMessage,
                            errorCode
                        )
                    }

                    // Complete callback
                    outcome(message)
                }
            }
        }) { outcome(it) }
    }

    /**
     * Declares one POST to api/graphql, resolved against the base URL of CMSManager's Retrofit
     * instance, with Parameter as the request body.
     */
    interface Interface {
        @POST("api/graphql")
        fun api(@Body params: Parameter): Call<Result>
    }

    /**
     * The GraphQL request body is a single query field holding the whole query text.
     */
    @Serializable
    data class Parameter(val query: String)

    /**
     * Mirrors the response shape data, then rewardBanner, then the list. The property names must
     * match the root field that params asks for.
     */
    data class Result(val data: RewardContentBanner)

    data class RewardContentBanner(val rewardBanner: List<RewardBanner>)

}
