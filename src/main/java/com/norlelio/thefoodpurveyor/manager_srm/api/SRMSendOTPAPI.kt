/*
 * Asks the SRM server to send a one-time code to a mobile number and reports back asynchronously.
 * request fills the shared params, enqueues the Retrofit call, and the callback always hands
 * outcome a null string: Success when the body says succeeded, otherwise an error Outcome from
 * parseError or SRMManager.parseSRMError.
 */
package com.norlelio.thefoodpurveyor.manager_srm.api

import com.norlelio.thefoodpurveyor.manager_srm.SRMManager
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.tools.logError
import com.norlelio.thefoodpurveyor.tools.parseError
import kotlinx.serialization.Serializable
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

object SRMSendOTPAPI {
    // Log
    private val apiName = this.javaClass.simpleName

    // Retrofit
    private val manager = SRMManager.retrofit.create(Interface::class.java)

    @Serializable data class Parameter(
        var mobileNo: String?
    )

    /**
     * Every call reuses this one instance: request overwrites mobileNo before enqueueing, and the
     * same object is passed to parseSRMError.
     */
    val params = Parameter(null)

    interface Interface {
        // Method
        @POST("api/Member/SendOTP")

        // Function Signature
        fun api (@Body params: Parameter): Call<Result>
    }

    // Result
    data class OTPData(
        val otPcode: String,
    )

    data class Result(
        val data: OTPData?,
        val succeeded: Boolean,
        val errors: List<String>,
    )

    fun request(mobileNo: String, outcome: (Outcome, String?) -> Unit) {
        /**
         * On the JVM, index 0 is getStackTrace and 1 is request, so 2 names the caller; it is used
         * only in error parsing.
         */
        val methodName = Thread.currentThread().stackTrace[2].methodName

        // Params
        params.mobileNo = mobileNo

        manager.api(params).enqueue(object: Callback<Result> {
            override fun onFailure(call: Call<Result>, t: Throwable) {
                logError(t, "onFailure")
                outcome(t.parseError(), null)
            }

            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                if (response.isSuccessful) {
                    // A 2xx response with a missing body, or with succeeded false, falls to the
                    // else branch.
                    if (response.body()?.succeeded == true) {
                        // The code stays with the server, which checks it (SRMValidateOTPAPI): none is handed on
                        outcome(Outcome.Success(), null)

                        return
                    } else {
                        outcome(SRMManager.parseSRMError(response, apiName, params, methodName), null)

                        return
                    }
                } else {
                    outcome(SRMManager.parseSRMError(response, apiName, params, methodName), null)

                    return
                }
            }
        })
    }
}
