/*
 * Signs a member in by posting an email and password through Retrofit. On a successful HTTP
 * response with succeeded set, it stores the returned token in preferences and the data
 * repository, marks the user logged in, chains prefetch requests and records telemetry. One shared
 * params object is overwritten on every call before sending. Every path reports to the outcome
 * callback once: app-level rejection, HTTP error or transport failure.
 */
package com.norlelio.thefoodpurveyor.manager_srm.api

import com.norlelio.common72.maskAll
import com.norlelio.common72.maskLast
import com.norlelio.snapshot.SnapshotManager
import com.norlelio.telemetrymanager.TelemetryManager
import com.norlelio.thefoodpurveyor.R
import com.norlelio.thefoodpurveyor.manager_cms.api.CMSGetAllRewardsAPI
import com.norlelio.thefoodpurveyor.manager_srm.SRMManager
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.services.DataRepository
import com.norlelio.thefoodpurveyor.services.SharedPreferences
import com.norlelio.thefoodpurveyor.tools.getStringSafely
import com.norlelio.thefoodpurveyor.tools.logError
import com.norlelio.thefoodpurveyor.tools.parseError
import com.norlelio.thefoodpurveyor.tools.refreshFirebaseToken
import kotlinx.serialization.Serializable
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

object SRMLoginAPI {
    /**
     * Built once, on first access to the object, from the retrofit instance held by SRMManager.
     */
    private val manager = SRMManager.retrofit.create(Interface::class.java)

    /**
     * Tries to login, using the email and password provided
     *
     * @param email your email
     * @param password your password
     * @param outcome the outcome of calling the API
     */
    fun request(email: String, password: String, outcome: (Outcome) -> Unit) {
        // Frame 2 is normally the caller of request, since frames 0 and 1 are getStackTrace and
        // request. Its name is passed to parseSRMError as a label.
        val function = Thread.currentThread().stackTrace[2].methodName
        //set parameters
        params.username = email
        // The password sits in the shared params in plain text until a failure branch masks it.
        params.password = password
        //call
        manager.api(params).enqueue(object : Callback<Result> {
            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                //if we have a response
                if (response.isSuccessful) {
                    //and the login succeeded
                    if (response.body()?.succeeded == true) {
                        // The body is read again. Data may be null even when succeeded is true, so
                        // a null token can be stored.
                        val data = response.body()?.data
                        SharedPreferences.token = data?.token
                        DataRepository.token.value = data?.token
                        SharedPreferences.isLoggedIn = true
                        SRMManager.saveData()
                        //prefetch from network
                        SRMGetMemberProfileAPI.request { _, _ ->
                            SRMGetCardDetailsAPI.request { _, _ ->
                                CMSGetAllRewardsAPI.request {
                                    // Each nested request starts only from the previous one's
                                    // callback, and all their results are ignored.
                                    SRMGetAllRewardsAPI.request { _, _ ->
                                    }
                                }
                            }
                        }
                        //mask the email
                        val emailParts = email.split("@")
                        val maskedUsername = emailParts[0].maskLast() + "@" + emailParts[1]
                        //Telemetry
                        // Telemetry runs inside this callback so it reads DataRepository.member
                        // only after the profile request has returned.
                        SRMGetMemberProfileAPI.request { _, _ ->
                            val memberEmail = DataRepository.member.value?.email
                            val memberID = DataRepository.member.value?.id
                            val token = data?.token
                            val pushToken = DataRepository.pushToken.value
                            val ipAddress = DataRepository.ipAddress.value
                            TelemetryManager.updateUserContext(
                                memberEmail,
                                memberID,
                                token,
                                pushToken,
                                ipAddress
                            )
                            TelemetryManager.logLogin(
                                memberEmail,
                                memberID,
                                token,
                                pushToken,
                                ipAddress
                            )
                            // SnapshotManager gets non-null strings: a null token becomes "-", a
                            // null pushToken becomes "null" through toString, and a missing email
                            // or id becomes empty.
                            SnapshotManager.logLogin(
                                token ?: "-",
                                pushToken.toString(),
                                memberEmail ?: "",
                                memberID ?: ""
                            )
                            // Order here is: update the user context, log the login, then start a
                            // new session, all with the same values.
                            TelemetryManager.startNewSession(
                                memberEmail,
                                memberID,
                                token,
                                pushToken,
                                ipAddress
                            )
                        }
                        refreshFirebaseToken()
                        // Success is reported right away, without waiting for the prefetch chain
                        // or the telemetry callback.
                        outcome(Outcome.Success())
                    } else {
                        // Masking happens before parseSRMError receives params, so the plain
                        // password is not handed over. The !! relies on request having just set
                        // the password.
                        params.password = params.password!!.maskAll()
                        SRMManager.parseSRMError(
                            response,
                            apiName,
                            params,
                            function
                        )
                        // This failure is always the fixed incorrect-details message. Whatever
                        // parseSRMError returns is discarded.
                        outcome(
                            Outcome.Failure(
                                title = getStringSafely(R.string.unable_to_login),
                                message = getStringSafely(R.string.details_incorrect),
                                responseCode = response.code()
                            )
                        )
                    }
                } else {
                    //if the request was not successful
                    params.password = params.password?.maskAll()
                    // For an HTTP error, the parsed result itself becomes the outcome.
                    outcome(
                        SRMManager.parseSRMError(
                            response,
                            apiName,
                            params,
                            function
                        ))
                }
            }

            override fun onFailure(call: Call<Result>, t: Throwable) {
                // On a transport failure the params are not masked or passed on; only the
                // throwable is logged and converted.
                t.logError("onFailure")
                outcome(t.parseError())
            }
        })
    }

    /** the parameters to send to the API */
    @Serializable
    data class Parameter(
        var username: String?,
        var password: String?
    )

    @Suppress("PropertyName")
    interface Interface {
        /**
         * Relative path, resolved against the base URL of SRMManager's retrofit instance.
         */
        @POST("api/Member/SignIn")
        fun api(
            @Body params: Parameter
        ): Call<Result>
    }

    /**
     * The declaration has no initializer, so the init block below assigns it.
     */
    @Suppress("JoinDeclarationAndAssignment")
    val params: Parameter

    /**
     * The object's simple class name, passed to parseSRMError as the API name.
     */
    private val apiName = this::class.java.simpleName

    data class LoginData(
        val token: String
    )

    /**
     * Succeeded separates a rejected login inside a 2xx response from an HTTP-level error.
     */
    data class Result(
        val data: LoginData?,
        val succeeded: Boolean,
        val errors: List<String>
    )

    init {
        params = Parameter(null, null)
    }
}
