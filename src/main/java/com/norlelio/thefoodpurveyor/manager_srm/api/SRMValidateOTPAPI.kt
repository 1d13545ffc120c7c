/*
 * Checks an OTP code for a mobile number against the SRM validate-OTP endpoint and reports the
 * result through an Outcome callback. request copies both values into the shared params object,
 * builds a Retrofit callback and enqueues the POST. A transport failure is turned into an Outcome
 * by parseError, a successful reply with succeeded true yields Success, and every other reply goes
 * to SRMManager.parseSRMError.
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

/** SRM - Validate OTP */
object SRMValidateOTPAPI {
    private val apiName = this::class.java.simpleName
    private val manager = SRMManager.retrofit.create(Interface::class.java)
    val params = Parameter(mobileNo = null, otpCode = null)

    fun request(
        mobileNo: String, otpCode: String, outcome: (Outcome) -> Unit) {
        // Index 2 skips the getStackTrace frame and the request frame itself.
        val methodName = Thread.currentThread().stackTrace[2].methodName // call this 1st outside callback, so that we can get the caller name.
        params.mobileNo = mobileNo
        params.otpCode = otpCode

        val callback = object : Callback<Result> {
            override fun onFailure(call: Call<Result>, t: Throwable) {
                logError(t, "onFailure")
                outcome(t.parseError())
            }
            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                if (response.isSuccessful) {
                    val srmReply = response.body()
                    // A missing body makes this null rather than true, so it is handled as an SRM
                    // error.
                    if (srmReply?.succeeded == true)
                        outcome(Outcome.Success())
                    else
                        outcome(SRMManager.parseSRMError(response, apiName, params, methodName))
                } else { // response.isSuccessful == false
                    outcome(SRMManager.parseSRMError(response, apiName, params, methodName))
                }
            }
        }
        // enqueue is asynchronous, so outcome runs later from the callback, after request has
        // returned.
        manager.api(params = params).enqueue(callback)
    }

    interface Interface {
        @POST("api/Member/ValidateOTP")
        fun api(@Body params: Parameter): Call<Result>
    }
    @Serializable
    data class Parameter(
        var mobileNo: String?,
        var otpCode: String?
    )
    data class Result (
        val succeeded: Boolean,
        val errors: List<String>,
    )
}
