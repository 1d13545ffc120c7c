/*
 * Checks a promotion code against the SRM member endpoint and reports the result through a
 * callback. request writes the code into the shared params and sends an asynchronous POST through
 * the Retrofit proxy. It then maps the response to an Outcome plus an optional promotion ID. The
 * ID is passed only when the body's succeeded flag is true; every other case passes null with a
 * Failure.
 */
package com.norlelio.thefoodpurveyor.manager_srm.api

import com.norlelio.thefoodpurveyor.manager_srm.SRMManager
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.tools.logError
import java.net.UnknownHostException
import kotlinx.serialization.Serializable
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

object SRMValidatePromoCodeAPI {
    private val manager = SRMManager.retrofit.create(Interface::class.java)
    private val apiName = this::class.java.simpleName
    /**
     * Every call reuses this one Parameter, overwriting its promotionCode before sending, and the
     * same object goes to error parsing.
     */
    val params = Parameter(null)
    fun request(promoCode: String, outcome: (Outcome, String?) -> Unit) {
        // Name of the calling method, passed on for error reporting
        val functionName: String? = Thread.currentThread().stackTrace[2].methodName
        val request = manager.api(params.apply { this.promotionCode = promoCode })
        request.enqueue(object : Callback<Result> {
            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                /* RESPONSE */
                if (response.isSuccessful) {
                    // A missing body counts as not succeeded, so an HTTP 2xx without a body gives
                    // the invalid-code Failure.
                    if (response.body()?.succeeded == true) {
                        outcome(Outcome.Success(), response.body()?.data?.promotionID)
                        return
                    }
                    else outcome(Outcome.Failure("Invalid Promo Code", "Please check eligibility and try again."), null)
                    return
                }
                /* ERROR */
                outcome(SRMManager.parseSRMError(response, apiName, params, functionName!!), null)
            }
            override fun onFailure(call: Call<Result>, t: Throwable) {
                logError(t, "onFailure")
                // UnknownHostException comes from failed host name resolution, reported as a
                // connectivity issue instead of the raw message.
                if (t is UnknownHostException) outcome(Outcome.Failure("Please try again", "Connectivity issue."), null)
                else outcome(Outcome.Failure("Please try again", t.localizedMessage), null)
            }
        })
    }
    interface Interface {
        @POST("api/Member/ValidatePromotionCode")
        fun api(@Body params: Parameter): Call<Result>
    }
    @Serializable
    data class Parameter(var promotionCode: String?)
    data class Result(
        val data: Data?,
        val succeeded: Boolean,
        val errors: List<String>,
    )
    data class Data(
        val promotionID: String?,
    )
}
