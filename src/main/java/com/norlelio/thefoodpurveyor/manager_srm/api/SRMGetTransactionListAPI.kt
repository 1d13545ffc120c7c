/*
 * Fetches a member's transaction history for the last three months from the server and caches it
 * in SRMManager. request fills the shared params object with the card number and a date window,
 * then posts it through a Retrofit proxy. The call is asynchronous, and the outcome lambda is
 * called from the callback. A successful reply replaces apiData.transactionHistories and saves it,
 * and failures are turned into an Outcome by parseError or SRMManager.parseSRMError.
 */
package com.norlelio.thefoodpurveyor.manager_srm.api

import com.norlelio.thefoodpurveyor.manager_srm.SRMManager
import com.norlelio.thefoodpurveyor.manager_srm.Transaction
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.tools.logError
import com.norlelio.thefoodpurveyor.tools.parseError
import com.norlelio.thefoodpurveyor.tools.toString

import java.util.Calendar

import kotlinx.serialization.Serializable

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

object SRMGetTransactionListAPI {
    private val apiName = this::class.java.simpleName

    /**
     * Built once, when the object initialises, from SRMManager's shared Retrofit instance.
     */
    private val manager = SRMManager.retrofit.create(Interface::class.java)

    @Serializable
    data class Parameter (
        var cardNo: String?,
        var filterBy_TransactDateFrom: String?,
        var filterBy_TransactDateTo: String?,
        var retrieveChildRecord: Boolean = true
    )

    data class Result (
        val data: List<Transaction>,
        val succeeded: Boolean,
        val errors: List<String>
    )


    interface Interface {
        @POST("api/Member/GetTransactionHistory")
        fun api(@Body params: Parameter?) : Call<Result>
    }

    /**
     * Single shared instance that every request overwrites, and getParams returns this same
     * object, so callers see the fields of the most recent request.
     */
    private val params = Parameter(null, null, null, true)

    fun getParams(): Parameter {
        return params
    }

    fun request(cardNo: String?, outcome: (Boolean, Outcome) -> Unit) {

        val calendar = Calendar.getInstance()
        // Moves the window start back three calendar months; Calendar clamps the day, so a start
        // on day 31 lands on day 30 in a 30-day month.
        calendar.add(Calendar.MONTH, -3)
        val from = calendar.time.toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        val to = Calendar.getInstance().time.toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

        with (params) {
            this.cardNo = cardNo
            filterBy_TransactDateFrom = from
            filterBy_TransactDateTo = to
            retrieveChildRecord = true
        }

        // Name of the calling method, passed on for error reporting
        val functionName = Thread.currentThread().stackTrace[2].methodName

        // Retrofit calls exactly one of these methods after the call completes, so outcome runs
        // asynchronously.
        val callback = object: Callback<Result> {
            override fun onFailure(call: Call<Result>, t: Throwable) {
                logError(t, "onFailure")
                outcome(false, parseError(t))
            }

            override fun onResponse(
                call: Call<Result>,
                response: Response<Result>
            ) {
                if (response.isSuccessful) {
                    if (response.body()?.succeeded == true) {
                        // A null data list is stored as empty, still replacing any earlier
                        // histories.
                        val data = response.body()?.data ?: emptyList()
                        SRMManager.apiData.transactionHistories = data

                        SRMManager.saveData()
                        outcome(response.body()?.succeeded!!, Outcome.Success())
                    } else {
                        // Request went through but the server reported a failure
                        outcome(response.body()?.succeeded ?: false, SRMManager.parseSRMError(response, apiName, null, functionName!!))
                    }
                } else {
                    // HTTP error status, whose error is parsed from the raw response.
                    outcome(false, SRMManager.parseSRMError(response, apiName, null, functionName!!))
                }
            }

        }

        // Returns at once; the result arrives only through callback.
        manager.api(params).enqueue(callback)
    }
}
