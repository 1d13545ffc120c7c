/*
 * Redeems one voucher number through the SRM member voucher-redemption POST, using a Retrofit
 * service built from SRMManager's client, and reports an Outcome to the caller. request fills the
 * shared params, enqueues the call, refreshes rewards on a confirmed success and otherwise passes
 * the response to SRMManager.parseSRMError. Network failures are logged and converted by
 * parseError.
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

object SRMVoucherRedemptionAPI {

    private val apiName = this.javaClass.simpleName
    private val manager = SRMManager.retrofit.create(Interface::class.java)

    @Serializable
    data class Parameter(
        var redemptionVoucherLists: List<VoucherList>?,
    )

    @Serializable
    data class VoucherList(
        val voucherNo: String,
    )

    data class Result(val succeeded: Boolean, val errors: List<String>)

    /**
     * Shared by every call; request overwrites its list each time, and the same object is handed
     * to the error parser.
     */
    val params = Parameter(null)

    fun request(
        voucherNo: String,
        outcome: (Outcome) -> Unit,
    ) {
        params.redemptionVoucherLists = listOf(VoucherList(voucherNo))

        // Name of the calling method, passed along for error reporting
        val methodName = Thread.currentThread().stackTrace[2].methodName

        manager.api(params).enqueue(object : Callback<Result> {

            override fun onFailure(call: Call<Result>, t: Throwable) {
                t.logError("onFailure")
                outcome(t.parseError())
            }

            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                if (response.isSuccessful) {
                    // A missing body or succeeded false takes the error branch, as a non-2xx
                    // status does.
                    if (response.body()?.succeeded == true) {
                        // Rewards are refreshed with the result ignored, before success is
                        // reported.
                        SRMGetAllRewardsAPI.request { _, _ -> }
                        outcome(Outcome.Success())
                    } else {
                        outcome(SRMManager.parseSRMError(response, apiName, params, methodName))
                    }
                } else {
                    outcome(SRMManager.parseSRMError(response, apiName, params, methodName))
                }
            }
        })
    }


    interface Interface {
        @POST("api/Member/VoucherRedemption")
        fun api(@Body params: Parameter): Call<Result>
    }
}
