/*
 * Fetches all of the member's rewards with an asynchronous Retrofit GET and splits the vouchers
 * into the active, redeemed and expired lists kept in SRMManager.apiData. The lists are stored and
 * SRMManager.saveData is called before outcome reports success. Transport failures are mapped by
 * parseError, and unsuccessful responses by SRMManager.parseSRMError, using apiName and the
 * calling method's name.
 */
package com.norlelio.thefoodpurveyor.manager_srm.api

import com.norlelio.thefoodpurveyor.manager_srm.SRMManager
import com.norlelio.thefoodpurveyor.manager_srm.Voucher
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.tools.logError
import com.norlelio.thefoodpurveyor.tools.parseError
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

object SRMGetAllRewardsAPI {

    private val apiName: String = javaClass.simpleName
    private val manager: Interface = SRMManager.retrofit.create(Interface::class.java)
    data class Result(val data: VoucherData?, val succeeded: Boolean, val errors: List<String>)
    /**
     * This holds the three voucher groups returned in the response's data field. Each one is
     * copied into its own SRMManager.apiData list.
     */
    data class VoucherData(
        val activeVoucherLists: List<Voucher>,
        val redeemedVoucherLists: List<Voucher>,
        val expiredVoucherLists: List<Voucher>
    )

    fun request(outcome: (Boolean, Outcome) -> Unit) {
        // Name of the method that called request, used for error reporting
        val methodName = Thread.currentThread().stackTrace[2].methodName
        // The literal fills the {voucherStatus} path segment, so the request goes to
        // api/Member/GetAllMyRewards/ALL.
        manager.api("ALL").enqueue(object : Callback<Result> {
            override fun onFailure(call: Call<Result>, t: Throwable) {
                logError(t, "onFailure")
                outcome(false, parseError(t))
            }

            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                if (response.isSuccessful) {
                    if (response.body() != null && response.body()!!.succeeded) {
                        val data = response.body()?.data
                        // When data is null, all three stored lists are reset to empty rather than
                        // left as they were.
                        SRMManager.apiData.walletVouchers = data?.activeVoucherLists ?: emptyList()
                        SRMManager.apiData.usedVouchers = data?.redeemedVoucherLists ?: emptyList()
                        SRMManager.apiData.expiredVouchers = data?.expiredVoucherLists ?: emptyList()
                        SRMManager.saveData()
                        outcome(response.body()!!.succeeded, Outcome.Success())
                    } else {
                        // Here the flag is always false, since a non-null body reaching this
                        // branch has succeeded false.
                        outcome(
                            response.body()?.succeeded ?: false,
                            SRMManager.parseSRMError(response, apiName, null, methodName)
                        )
                    }
                } else {
                    // Non-2xx responses are reported as failures, without touching the stored
                    // voucher lists.
                    outcome(false, SRMManager.parseSRMError(response, apiName, null, methodName))
                }
            }
        })
    }

    interface Interface {
        @GET("api/Member/GetAllMyRewards/{voucherStatus}")
        fun api(@Path("voucherStatus") voucherStatus: String): Call<Result>
    }
}
