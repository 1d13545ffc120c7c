/*
 * Asks the SRM backend, through a DELETE, to remove the current user's account, and reports the
 * result through an Outcome callback. The call sends no body or parameters. A 2xx reply whose body
 * says succeeded gives Success. Any other reply is passed to SRMManager.parseSRMError with params
 * null, and a transport failure goes through parseError; each result is forwarded to outcome.
 */
package com.norlelio.thefoodpurveyor.manager_srm.api

import com.norlelio.thefoodpurveyor.manager_srm.SRMManager
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.tools.logError
import com.norlelio.thefoodpurveyor.tools.parseError
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.DELETE

object SRMDeleteProfileAPI {

    private val apiName: String = this::class.java.simpleName

    interface Interface {
        @DELETE("api/Member/DeleteUserAccount")
        fun api(): Call<Result>
    }

    /**
     * Created once, on first access to the object, from the shared SRMManager.retrofit instance.
     */
    private val manager: Interface = SRMManager.retrofit.create(Interface::class.java)

    fun request(
        outcome: (Outcome) -> Unit
    ) {
        // Name of the calling method, passed on for error reporting
        val methodName = Thread.currentThread().stackTrace[2].methodName

        // The callback runs after request has returned, so outcome is invoked later, from exactly
        // one of the branches below.
        manager.api().enqueue(object : Callback<Result> {
            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                if (response.isSuccessful) {
                    val result: Result? = response.body()
                    // A missing body counts as failure even with a 2xx status and is handled the
                    // same way as an HTTP error.
                    if (result != null && result.succeeded) {
                        outcome(Outcome.Success())
                    } else {
                        outcome(
                            SRMManager.parseSRMError(
                                response = response,
                                apiName = apiName,
                                params = null,
                                funcName = methodName
                            )
                        )
                    }
                } else {
                    outcome(
                        SRMManager.parseSRMError(
                            response = response,
                            apiName = apiName,
                            params = null,
                            funcName = methodName
                        )
                    )
                }
            }

            // Reached when no HTTP reply is obtained; the throwable is logged, then converted by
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
