/*
 * Loads the signed-in member's profile from the SRM service. If the mobile number is blank but not
 * yet marked unverified, it sends a corrected profile back through SRMUpdateProfileAPI; otherwise
 * it stores the profile locally. Storing writes the id, email and mobile number to
 * SharedPreferences, publishes the id through DataRepository, reloads login data, then keeps the
 * member in SRMManager.apiData and saves it. The callback's Boolean is true only on a successful
 * path, and each failure carries an Outcome describing it.
 */
package com.norlelio.thefoodpurveyor.manager_srm.api

import com.norlelio.thefoodpurveyor.manager_srm.Member
import com.norlelio.thefoodpurveyor.manager_srm.SRMManager
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.services.DataRepository
import com.norlelio.thefoodpurveyor.services.SharedPreferences
import com.norlelio.thefoodpurveyor.tools.logError
import com.norlelio.thefoodpurveyor.tools.parseError
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.GET

object SRMGetMemberProfileAPI {

    private val apiName = this::class.java.simpleName
    private val manager = SRMManager.retrofit.create(Interface::class.java)

    interface Interface { @GET("api/Member/GetMemberProfile") fun api(): Call<Result> }

    /**
     * Returns at once; outcome is invoked later from the Retrofit callback or from the profile
     * update's callback.
     */
    fun request(outcome: (success: Boolean, errorOutcome: Outcome) -> Unit) {

        val method = Thread.currentThread().stackTrace[2].methodName

        val callback = object : Callback<Result> {
            override fun onFailure(call: Call<Result>, t: Throwable) {
                logError(t, "onFailure")
                outcome(false, t.parseError())
            }
            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                if (response.isSuccessful) {
                    if (response.body()?.succeeded == true) {
                        // if mobile no is empty and verifiedMobile is not false, set verifiedMobile to false
                        // and call SRMUpdateProfileAPI
                        val data = response.body()?.data
                        // For example, mobileNo "" with verifiedMobile "true" takes the update
                        // branch, while mobileNo "" with verifiedMobile "false" is stored
                        // directly; verifiedMobile is compared as a string.
                        if (data != null && data.mobileNo.isBlank() && data.verifiedMobile != "false") {
                            data.verifiedMobile = "false"
                            // Nothing is stored locally in this branch; the result depends only on
                            // the update call, and a failure outcome from it is passed on
                            // unchanged.
                            SRMUpdateProfileAPI.request(data) { responseOutcome ->
                                if (responseOutcome is Outcome.Success)
                                    outcome(true, Outcome.Success())
                                else
                                    outcome(false,responseOutcome)
                            }
                        }
                        else {
                            // If data is null, these writes store null for the id, email, mobile
                            // number and member.
                            SharedPreferences.memberId = data?.id
                            DataRepository.memberId.value = data?.id
                            SharedPreferences.email = data?.email
                            SharedPreferences.mobileNo = data?.mobileNo
                            SRMManager.loadLoginData()
                            SRMManager.apiData.member = data
                            SRMManager.saveData()
                            // succeeded is already known to be true here, so this reports true.
                            outcome(response.body()?.succeeded!!, Outcome.Success())
                        }
                    }
                    else
                        outcome(response.body()?.succeeded ?: false, SRMManager.parseSRMError(response, apiName, null, method))
                }
                else
                    outcome(false, SRMManager.parseSRMError(response, apiName, null, method))
            }
        }

        manager.api().enqueue(callback)
    }

    data class Result(
        val `data`: Member?,
        val succeeded: Boolean,
        val errors: List<String>
    )
}
