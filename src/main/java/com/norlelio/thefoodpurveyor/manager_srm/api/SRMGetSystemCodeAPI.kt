/*
 * Fetches one list of system codes from the SRM server through Retrofit, stores it in
 * SRMManager.apiData, saves it and reports to a callback. request maps an integer filter to a path
 * segment and enqueues an asynchronous call. On a successful reply it writes the list into the
 * apiData field matching the same filter, then calls SRMManager.saveData and the outcome callback.
 * Network failures, non-2xx replies and replies whose succeeded flag is not true become error
 * outcomes through parseError or SRMManager.parseSRMError.
 */
package com.norlelio.thefoodpurveyor.manager_srm.api

import com.norlelio.thefoodpurveyor.manager_srm.SRMManager
import com.norlelio.thefoodpurveyor.manager_srm.SystemCode
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.tools.logError
import com.norlelio.thefoodpurveyor.tools.parseError
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

object SRMGetSystemCodeAPI {
    /**
     * Simple class name of this object, passed to parseSRMError so error reports name this
     * endpoint.
     */
    private val apiName = this::class.java.simpleName

    interface Interface {
        @GET("api/SystemCode/GetSystemCodes/{systemCode}")
        fun api(
            @Path("systemCode") systemCode: String
        ): Call<Result>
    }

    data class Result(
        val data: SystemCodes?,
        val succeeded: Boolean,
        val errors: List<String>
    )

    data class SystemCodes(
        val systemCodes: List<SystemCode>,
    )

    /**
     * Built once, when the object is first used, from SRMManager.retrofit, so that Retrofit
     * instance must be ready by then.
     */
    private val manager = SRMManager.retrofit.create(Interface::class.java)

    fun request(
        filter: Int,
        outcome: (success: Boolean, Outcome) -> Unit
    ) {
        /**
         * A filter outside 1 to 4 throws here, before any request is sent, so the outcome callback
         * is never called for it.
         */
        val filterString = when (filter) {
            1 -> "maritalStatus"
            2 -> "race"
            3 -> "gender"
            4 -> "malaysianStates"
            else -> throw Throwable("Invalid filter code!")
        }

        // Name of the method that called request(), used in error reports
        val callingFunction = Thread.currentThread().stackTrace[2].methodName
        manager.api(filterString).enqueue(
            object : Callback<Result> {
                override fun onFailure(
                    call: Call<Result>,
                    t: Throwable
                ) {
                    logError(t, "onFailure")
                    // Covers transport or conversion failures, which report false with the error
                    // parsed from the throwable.
                    outcome(false, t.parseError())
                }

                override fun onResponse(
                    call: Call<Result>,
                    response: Response<Result>
                ) {
                    if (response.isSuccessful) {
                        // A null body and a false succeeded flag both take the else branch.
                        if (response.body()?.succeeded == true) {
                            val systemCodes = response.body()?.data?.systemCodes

                            // If data or its list is null, no field changes, yet saveData still
                            // runs and Success is reported; for example succeeded true with data
                            // null gives Outcome.Success.
                            if (systemCodes != null) {
                                when (filter) {
                                    1 -> SRMManager.apiData.maritalStatuses = systemCodes
                                    2 -> SRMManager.apiData.races = systemCodes
                                    3 -> SRMManager.apiData.genders = systemCodes
                                    4 -> SRMManager.apiData.malaysiaStates = systemCodes
                                    else -> throw Throwable("Invalid filter code!")
                                }
                            }

                            SRMManager.saveData()
                            // succeeded was checked to be true above, so this passes true.
                            outcome(response.body()?.succeeded!!, Outcome.Success())
                        } else {
                            // The flag here is false in every case: a null body gives false
                            // through the elvis, and otherwise succeeded is false.
                            outcome(
                                response.body()?.succeeded ?: false,
                                SRMManager.parseSRMError(
                                    response = response,
                                    apiName = apiName,
                                    params = null,
                                    funcName = callingFunction
                                )
                            )
                        }
                    } else {
                        // Only for a non-2xx reply is the filter name passed as params; a 2xx
                        // reply with a failing flag passes null.
                        outcome(
                            false,
                            SRMManager.parseSRMError(
                                response = response,
                                apiName = apiName,
                                params = filterString,
                                funcName = callingFunction
                            )
                        )
                    }
                }
            }
        )
    }
}
