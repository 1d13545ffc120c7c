/*
 * Pushes a member's edited profile to the SRM server and reports the result through an Outcome
 * callback. request copies a Member into the shared params object and enqueues the Retrofit POST.
 * A reply marked as succeeded triggers SRMGetMemberProfileAPI.request before success is reported.
 * Rejected replies and network failures become error outcomes.
 */
package com.norlelio.thefoodpurveyor.manager_srm.api

import com.norlelio.thefoodpurveyor.manager_srm.DynamicValue
import com.norlelio.thefoodpurveyor.manager_srm.MailingList
import com.norlelio.thefoodpurveyor.manager_srm.Member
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

object SRMUpdateProfileAPI {
    private val apiName = SRMUpdateProfileAPI::class.java.simpleName
    interface Interface {
        @POST("api/Member/UpdateMemberProfile")
        fun api(@Body params: Parameter): Call<Result>
    }

    @Serializable
    data class Parameter(
        var mobile: String?,
        var email: String?,
        var name: String?,
        var nationality: String?,
        var dynamicColumnLists: List<DynamicValue>?,
        var dynamicFieldLists: List<DynamicValue>?,
        var mailingLists: List<MailingList>?
    )

    data class Result(val succeeded: Boolean, val errors: List<String>)

    private val manager: Interface = SRMManager.retrofit.create(Interface::class.java)

    /**
     * One Parameter instance shared by every call; request overwrites all seven fields before each
     * enqueue.
     */
    val params = Parameter(null, null, null, null, null, null, null)

    fun request(newMemberData: Member, outcome: (Outcome) -> Unit) {
        params.mobile = newMemberData.mobileNo
        params.email = newMemberData.email
        params.name = newMemberData.name
        params.nationality = newMemberData.nationality
        params.dynamicColumnLists = newMemberData.dynamicColumnLists
        params.dynamicFieldLists = newMemberData.dynamicFieldLists
        params.mailingLists = newMemberData.mailingLists
        // Name of the calling method, passed along when reporting SRM errors
        val methodName = Thread.currentThread().stackTrace[2].methodName
        manager.api(params).enqueue(object : Callback<Result> {
            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                if (response.isSuccessful) {
                    val result = response.body()
                    if (result != null && result.succeeded) {
                        // Both arguments of the refresh callback are ignored, so Success is
                        // reported once that callback runs, whatever it passes.
                        SRMGetMemberProfileAPI.request { _, _ -> outcome(Outcome.Success()) }
                    } else {
                        // A 2xx reply with a null body or succeeded false goes through the same
                        // SRM error parsing as a non-2xx reply.
                        outcome(SRMManager.parseSRMError(response, apiName, params, methodName))
                    }
                } else {
                    outcome(SRMManager.parseSRMError(response, apiName, params, methodName))
                }
            }

            override fun onFailure(call: Call<Result>, t: Throwable) {
                logError(t, "onFailure")
                // Reached on transport errors or when the call or its response cannot be
                // processed, so no SRM body is parsed here.
                outcome(parseError(t))
            }
        })
    }
}
