/*
 * Asks the SRM backend, through a POST, whether an email or mobile number is still free, and
 * reports the answer through an Outcome callback. request writes its arguments into the shared
 * params object and enqueues the call on a Retrofit service built from SRMManager.retrofit. The
 * reply is then mapped: a body with succeeded true gives Success. A 2xx reply without that gives a
 * fixed "already in use" Failure. An HTTP error or a transport failure gives what
 * SRMManager.parseSRMError or parseError returns.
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

object SRMCheckMemberAPI {

    private val apiName: String = this::class.java.simpleName

    interface Interface {
        @POST("api/Member/CheckUniqueInformation")
        fun api(
            @Body params: Parameter
        ): Call<Result>
    }

    private val manager: Interface = SRMManager.retrofit.create(Interface::class.java)

    @Serializable
    data class Parameter(
        var email: String?,
        var mobile: String?
    )

    // Shared request body, refilled on every request
    val params: Parameter = Parameter(
        email = null,
        mobile = null
    )

    fun request(
        email: String? = null,
        mobile: String? = null,
        outcome: (Outcome) -> Unit
    ) {
        // Name of the calling method, passed on for error reporting
        val methodName = Thread.currentThread().stackTrace[2].methodName

        // Both fields are overwritten on each call, so an argument left out is reset to null
        // rather than keeping the previous request's value.
        params.email = email
        params.mobile = mobile

        manager.api(params).enqueue(object : Callback<Result> {
            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                if (response.isSuccessful) {
                    val result: Result? = response.body()
                    // A 2xx reply whose body is missing or reports succeeded false is read as the
                    // value already being taken.
                    if (result != null && result.succeeded) {
                        outcome(Outcome.Success())
                    } else {
                        // The return value of parseSRMError is discarded in this branch; the
                        // caller gets the fixed message below instead.
                        SRMManager.parseSRMError(
                            response = response,
                            apiName = apiName,
                            params = params,
                            funcName = methodName
                        )

                        outcome(Outcome.Failure(
                            when (mobile) {
                                null -> "Email already in use."
                                else -> "Number already in use"
                            },
                            when (mobile) {
                                null -> "Please use another email or try signing in instead."
                                else -> "Please use another number or try signing in instead."
                            },
                            response.code()
                        ))
                    }
                } else {
                    outcome(
                        SRMManager.parseSRMError(
                            response = response,
                            apiName = apiName,
                            params = params,
                            funcName = methodName
                        )
                    )
                }
            }

            // Reached when no HTTP reply is obtained; the throwable is logged and converted by
            // parseError.
            override fun onFailure(call: Call<Result>, t: Throwable) {
                logError(t, "onFailure")
                outcome(t.parseError())
            }
        })
    }

    /**
     * Only succeeded is read from the body; errors is never consulted.
     */
    data class Result(
        val succeeded: Boolean,
        val errors: List<String>
    )
}
