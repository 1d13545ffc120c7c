/*
 * Fetches the account settings with an asynchronous Retrofit GET and reports back through the
 * outcome callback as a success flag plus an Outcome. On a 2xx response whose body has succeeded
 * set, it stores the data in SRMManager.apiData.accountSetting and calls SRMManager.saveData
 * before reporting success. Transport failures go through parseError, and other responses go
 * through SRMManager.parseSRMError.
 */
package com.norlelio.thefoodpurveyor.manager_srm.api

import com.norlelio.thefoodpurveyor.manager_srm.AccountSetting
import com.norlelio.thefoodpurveyor.manager_srm.SRMManager
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.tools.logError
import com.norlelio.thefoodpurveyor.tools.parseError
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.GET

object SRMGetAccountSettingsAPI {

    private val apiName: String = javaClass.simpleName
    /**
     * The Retrofit proxy is built once, from SRMManager.retrofit, when the object is first used.
     */
    private val manager: Interface = SRMManager.retrofit.create(Interface::class.java)
    data class Result(val data: AccountSetting?, val succeeded: Boolean, val errors: List<String>)

    fun request(outcome: (Boolean, Outcome) -> Unit) {
        // Name of the method that called request, used for error reporting
        val methodName = Thread.currentThread().stackTrace[2].methodName
        manager.api().enqueue(object : Callback<Result> {
            override fun onFailure(call: Call<Result>, t: Throwable) {
                logError(t, "onFailure")
                outcome(false, parseError(t))
            }

            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                if (response.isSuccessful) {
                    // An HTTP 2xx alone is not enough: a null body or succeeded false goes to the
                    // error branch. Null data is still stored as null.
                    if (response.body() != null && response.body()!!.succeeded) {
                        SRMManager.apiData.accountSetting = response.body()?.data
                        SRMManager.saveData()
                        outcome(response.body()!!.succeeded, Outcome.Success())
                    } else {
                        // In this branch the flag is always false, because the body is either null
                        // or has succeeded false.
                        outcome(
                            response.body()?.succeeded ?: false,
                            SRMManager.parseSRMError(response, apiName, null, methodName)
                        )
                    }
                } else {
                    outcome(false, SRMManager.parseSRMError(response, apiName, null, methodName))
                }
            }
        })
    }

    interface Interface {
        @GET("api/Account/GetAccountSettings")
        fun api(): Call<Result>
    }
}
