/*
 * Sends a password change to the SRM member service through Retrofit and reports the result to a
 * callback as an Outcome. request fills one shared Parameter object and enqueues the POST. On a
 * reply that is not a success, it masks both passwords in that same object before passing it to
 * SRMManager's error parser. Transport failures go to logError and parseError instead.
 */
package com.norlelio.thefoodpurveyor.manager_srm.api

import com.norlelio.common72.maskAll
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

object SRMUpdatePasswordAPI {

    private val apiName: String = this::class.java.simpleName

    @Serializable
    data class Parameter(
        var oldPassword: String?,
        var newPassword: String?
    )

    data class Result(
        val succeeded: Boolean,
        val errors: List<String>
    )

    interface Interface {
        @POST("api/Member/UpdatePassword")
        fun api(@Body params: Parameter): Call<Result>
    }

    private val manager = SRMManager.retrofit.create(Interface::class.java)
    /**
     * One instance is shared by every call, and each request overwrites both fields before
     * enqueueing.
     */
    val params = Parameter(null, null)

    fun request(
        oldPassword: String,
        newPassword: String,
        outcome: (Outcome) -> Unit
    ) {
        params.oldPassword = oldPassword
        params.newPassword = newPassword

        // Name of the calling method, passed along with error reports
        val methodName = Thread.currentThread().stackTrace[2].methodName
        manager.api(params).enqueue(object : Callback<Result> {
            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                if (response.isSuccessful) {
                    val result = response.body()
                    // A 2xx reply counts as success only when the body is present and succeeded is
                    // true; a null body falls to the error branch.
                    if (result != null && result.succeeded) {
                        outcome(Outcome.Success())
                    } else {
                        // The passwords are masked in place, so the error report receives masked
                        // values rather than the originals.
                        params.oldPassword = params.oldPassword!!.maskAll()
                        params.newPassword = params.newPassword!!.maskAll()
                        outcome(SRMManager.parseSRMError(response, apiName, params, methodName!!))
                    }
                } else {
                    // The same masking applies to a non-2xx status.
                    params.oldPassword = params.oldPassword?.maskAll()
                    params.newPassword = params.newPassword?.maskAll()
                    outcome(SRMManager.parseSRMError(response, apiName, params, methodName!!))
                }
            }

            // No HTTP response exists here, so params is not reported and stays unmasked.
            override fun onFailure(call: Call<Result>, t: Throwable) {
                logError(t, "onFailure")
                outcome(parseError(t))
            }
        })
    }
}
