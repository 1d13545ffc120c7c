/*
 * Sends a member sign-up request to the SRM backend through Retrofit and reports the result
 * through an Outcome callback. One shared Parameter instance carries fixed campaign and
 * membership-status defaults. request overwrites its per-user fields, posts it as the JSON body
 * and enqueues the call asynchronously. The callback reports Success only when the HTTP response
 * is successful and its body says succeeded. Every other path becomes an error Outcome.
 */
package com.norlelio.thefoodpurveyor.manager_srm.api

import android.annotation.SuppressLint
import com.norlelio.thefoodpurveyor.manager_srm.DynamicValue
import com.norlelio.thefoodpurveyor.manager_srm.MailingList
import com.norlelio.thefoodpurveyor.manager_srm.SRMManager
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.tools.logError
import com.norlelio.thefoodpurveyor.tools.parseError
import com.norlelio.thefoodpurveyor.tools.toString

import java.util.Date

import kotlinx.serialization.Serializable

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

object SRMSignUpAPI {
    /**
     * The object's simple class name, passed to the SRM error parser to label failures.
     */
    private val apiName = this::class.java.simpleName
    /**
     * The Retrofit service is built once, when the object is first initialised, from the shared
     * SRMManager instance.
     */
    private val manager = SRMManager.retrofit.create(Interface::class.java)

    /**
     * A single instance reused by every request call. Fields that request does not assign, such as
     * nric and the campaign flags, keep these values.
     */
    val params = Parameter(
        mobile = null,
        email = null,
        name = null,
        dob = null,
        nric = null,
        password = null,
        confirmPassword = null,
        referrerCode = null,
        isNotifySMS = false,
        isNotifyEmail = false,
        dynamicColumnLists = null,
        dynamicFieldLists = null,
        runRegistrationCampaign = true,
        registrationCampaignType = "Registration Campaign",
        checkQualificationRulesForRegistration = true,
        membershipStatusCode = "PENDING VERIFICATION",
        mailingLists = null
    )

    interface Interface {
        @POST("api/Member/SignUp")
        fun api(@Body params: Parameter): Call<Result>
    }

    @Serializable
    data class Parameter(
        var mobile: String?,
        var email: String?,
        var name: String?,
        var dob: String?,
        var nric: String?,
        var password: String?,
        var confirmPassword: String?,
        var referrerCode: String?,
        var isNotifySMS: Boolean,
        var isNotifyEmail: Boolean,
        var dynamicColumnLists: List<DynamicValue>?,
        var dynamicFieldLists: List<DynamicValue>?,
        var runRegistrationCampaign: Boolean,
        var registrationCampaignType: String?,
        var checkQualificationRulesForRegistration: Boolean,
        var membershipStatusCode: String?,
        var mailingLists: List<MailingList>?
    )


    /**
     * The outcome depends only on succeeded. data is not read here.
     */
    data class Result(
    // For success.
        val data: SignedUpData?,

    // For failure:
        val succeeded: Boolean,
        val errors: List<String>,
        val status: Int?
    )

    data class SignedUpData(
        val id: String,
        val token: String,
        val cardNo: String,
        val tier: String,
        val memberType: String,
        val mobileNo: String,
        val email: String,
        val isGuest: Boolean
    )

    @SuppressLint("SimpleDateFormat")
    fun request(
        email: String,
        password: String,
        mobileNo: String,
        name: String,
        dob: Date,
        referrerCode: String,
        dynamicColumnLists: List<DynamicValue>,
        dynamicFieldLists: List<DynamicValue>,
        isNotifySMS: Boolean,
        isNotifyEmail: Boolean,
        outcome: (Outcome) -> Unit,
    ) {
        // Name of the calling function, passed on for error reporting.
        val functionName: String? = Thread.currentThread().stackTrace[2].methodName

        params.email = email
        params.password = password
        /**
         * confirmPassword is always sent equal to password.
         */
        params.confirmPassword = password
        params.mobile = mobileNo
        params.name = name
        /**
         * The 'Z' is quoted, so it is written as a literal letter rather than an offset computed
         * from the date.
         */
        params.dob = dob.toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        params.referrerCode = referrerCode

        params.isNotifySMS = isNotifySMS
        params.isNotifyEmail = isNotifyEmail
        params.dynamicColumnLists = dynamicColumnLists
        params.dynamicFieldLists = dynamicFieldLists
        /**
         * The list always has exactly one entry. When email notification is off, that entry has an
         * empty name instead of the list being empty.
         */
        params.mailingLists = listOf(if (isNotifyEmail) MailingList("Bites for The Food Purveyor") else MailingList(""))

        manager.api(params).enqueue(
            object : Callback<Result> {
                override fun onFailure(call: Call<Result>, t: Throwable) {
                    // A transport-level failure, with no HTTP response, is logged and then turned
                    // into an error Outcome.
                    logError(t, "onFailure")
                    outcome(parseError(t))
                }

                override fun onResponse(call: Call<Result>, response: Response<Result>) {
                    // A null body or succeeded == false falls through to the error path below.
                    if (response.isSuccessful) response.body()?.let {
                        if (it.succeeded) {
                            outcome(Outcome.Success())
                            return
                        }
                    }
                    // Non-2xx codes, empty bodies and unsuccessful results all end here. The
                    // parser also receives the shared params and the caller's name.
                    outcome(SRMManager.parseSRMError(response, apiName, params, functionName!!))
                }
            }
        )
    }
}
