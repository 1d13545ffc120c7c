/*
 * Sends the user's notification preference to the account-settings endpoint and reports the result
 * through a callback as a success flag plus an `Outcome`. `request` writes the value into the
 * shared `params` object, enqueues the Retrofit call and maps each response or failure to that
 * callback. Error parsing gets the API name, the request parameters and the method name read from
 * the call stack.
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

//##################################################################################################
object SRMUpdateAccountSettingsAPI {
    private val manager = SRMManager.retrofit.create(Interface::class.java)
    /**
     * The object's simple class name, passed to `parseSRMError` to label errors.
     */
    private val apiName = this::class.java.simpleName
    interface Interface { @POST("api/Account/UpdateAccountSettings") fun api(@Body params: Parameter): Call<Result> }

    // Param ----------------------------------------------------------------------------------------
    val params = Parameter(null)
    @Serializable
    data class Parameter(var hasNotification: Boolean?)

    // Result ---------------------------------------------------------------------------------------
    data class Result(val succeeded: Boolean, val errors: List<String>)

    // Access ---------------------------------------------------------------------------------------
    fun request(hasNotification: Boolean, outcome: (Boolean, Outcome) -> Unit) {
        // Overwrites the single shared `params` instance on every call, rather than building a new
        // one.
        params.hasNotification = hasNotification
        // Method name from a caller stack frame, forwarded to error parsing.
        val name = Thread.currentThread().stackTrace[2].methodName
        manager.api(params).enqueue(object : Callback<Result> {
            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                if (response.isSuccessful) {
                    // Reports success only when the body exists and `succeeded` is true; a null
                    // body or `succeeded` of false goes to `parseSRMError` with a flag of false.
                    if (response.body()?.succeeded == true) outcome(response.body()?.succeeded!!, Outcome.Success())
                    else outcome(response.body()?.succeeded ?: false, SRMManager.parseSRMError(response, apiName, params, name))
                } else outcome(false, SRMManager.parseSRMError(response, apiName, params, name))
            }
            // Runs when no HTTP response arrives; the throwable is logged, then converted by
            // `parseError`.
            override fun onFailure(call: Call<Result>, t: Throwable) { logError(t, "onFailure"); outcome(false, t.parseError()) }
        })
    }
}
