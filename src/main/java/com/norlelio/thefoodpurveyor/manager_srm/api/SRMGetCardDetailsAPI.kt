/*
 * Fetches the signed-in member's card details from the SRM service and stores the returned card in
 * SRMManager. request enqueues the GET call, so the outcome callback runs later with (success
 * flag, Outcome). A reply counts as a success only when the HTTP status is 2xx and the body
 * reports succeeded true. Only then is the card saved, before outcome is called. Every other path
 * passes false together with a parsed error.
 */
package com.norlelio.thefoodpurveyor.manager_srm.api

import com.norlelio.thefoodpurveyor.manager_srm.Card
import com.norlelio.thefoodpurveyor.manager_srm.SRMManager
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.tools.logError
import com.norlelio.thefoodpurveyor.tools.parseError
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET

object SRMGetCardDetailsAPI {
    /**
     * The object's simple class name, passed to parseSRMError to label where an error came from.
     */
    private val apiName = this::class.java.simpleName
    /**
     * Built once, on first use of this object, from the shared SRMManager.retrofit instance.
     */
    private val manager = SRMManager.retrofit.create(Interface::class.java)

    interface Interface {
        // CVC data is never requested, because the query string fixes retrieveCVCInfo to false.
        @GET("api/Member/GetMyCardDetails?retrieveCVCInfo=false")
        fun api(
        ): retrofit2.Call<Result>
    }

    // Result is the response or known error
    data class Result(
        val data: Card?,
        val succeeded: Boolean,
        val errors: List<String>
    )

    // request the API and return a function call result to the outcome function passed as a parameter
    // puts the Card data into SRMManager storage
    fun request(
        outcome: (Boolean, Outcome) -> Unit
    ) {
        /**
         * Read before enqueue, so the name comes from the stack of the thread that called request
         * and not from the later callback.
         */
        val methodName = Thread.currentThread().stackTrace[2].methodName

        manager.api().enqueue(object : retrofit2.Callback<Result> {
            override fun onFailure(call: Call<Result>, t: Throwable) {
                // Network or conversion failures arrive here with no response, so the parsed
                // throwable is the only error reported.
                t.logError("onFailure")
                outcome(false, t.parseError())
            }

            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                // Comparing to true treats a null body the same as succeeded false.
                if  (response.isSuccessful && (response.body()?.succeeded == true)) {
                    SRMManager.apiData.card = response.body()?.data
                    // The card is assigned and persisted before outcome runs, so the caller can
                    // read the stored card as soon as it gets success.
                    SRMManager.saveData()
                    outcome(
                        response.body()?.succeeded!!,
                        Outcome.Success()
                    )
                }
                else if (response.isSuccessful) {
                    // Covers a 2xx reply with a null body or with succeeded false, so the flag
                    // passed is false in both cases.
                    outcome(
                        response.body()?.succeeded ?: false,
                        SRMManager.parseSRMError(
                            response,
                            apiName,
                            null,
                            methodName
                        )
                    )
                }
                else {
                    // Covers non-2xx replies, which are reported as failures without reading the
                    // body's succeeded flag.
                    outcome(
                        false,
                        SRMManager.parseSRMError(
                            response,
                            apiName,
                            null,
                            methodName
                        )
                    )
                }
            }
        })
    }
}
