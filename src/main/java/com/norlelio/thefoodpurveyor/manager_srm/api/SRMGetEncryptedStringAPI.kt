/*
 * Asks the SRM service to turn an email address into an encrypted string. request writes the email
 * into the shared params object, then POSTs it as the JSON body. The outcome callback receives
 * (Outcome, string). The string is the returned data only when the HTTP status is 2xx and
 * succeeded is true, and null on every other path. Unlike the card request, the flag and the
 * result are not passed separately here, so callers check the Outcome.
 */
package com.norlelio.thefoodpurveyor.manager_srm.api

import com.norlelio.thefoodpurveyor.manager_srm.SRMManager
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.tools.logError
import com.norlelio.thefoodpurveyor.tools.parseError
import kotlinx.serialization.Serializable
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

object SRMGetEncryptedStringAPI {
    private val apiName = this::class.java.simpleName
    /**
     * The Retrofit service is created once from SRMManager.retrofit when this object is first
     * used.
     */
    private val manager = SRMManager.retrofit.create(Interface::class.java)

    interface Interface {
        @POST("api/Member/GetEmailEncryptedString")
        fun api(
            @Body params: Parameter
        ): retrofit2.Call<Result>
    }

    // Result is the response or known error
    data class Result(
        val data: String?,
        val succeeded: Boolean,
        val errors: List<String>
    )

    // defines the parameters to send in the API request
    @Serializable
    data class Parameter(
        var email: String?
    )

    // initialise the parameter object
    val params = Parameter(
        null
    )

    // request the API and return a function call result to the outcome function passed as a parameter
    fun request(
        email: String,
        outcome: (Outcome, String?) -> Unit
    ) {
        val methodName = Thread.currentThread().stackTrace[2].methodName
        /**
         * params is a single shared instance, so each call overwrites the email left by the
         * previous one before sending.
         */
        params.email = email

        manager.api(params).enqueue(object : retrofit2.Callback<Result> {
            override fun onFailure(call: Call<Result>, t: Throwable) {
                t.logError("onFailure")
                // No response exists on failure, so null is passed as the string.
                outcome(t.parseError(), null)
            }

            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                // A null body fails the succeeded == true check and falls through to the error
                // branch.
                if  (response.isSuccessful && (response.body()?.succeeded == true)) {
                    outcome(
                        Outcome.Success(),
                        response.body()?.data
                    )
                }
                else {
                    // The current params object goes to parseSRMError with the response, so the
                    // error report can include the email that was sent.
                    outcome(
                        SRMManager.parseSRMError(
                            response,
                            apiName,
                            params,
                            methodName
                        ),
                        null
                    )
                }
            }
        })
    }
}
