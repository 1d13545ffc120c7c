/*
 * Sends a reward-redemption request for one voucher type code and reports the result through an
 * Outcome callback. On success, the returned active, redeemed and expired voucher lists replace
 * those in SRMManager.apiData, which is then saved, and a card-details refresh is started.
 * Transport failures go through parseError, and other failed replies go through
 * SRMManager.parseSRMError.
 */
package com.norlelio.thefoodpurveyor.manager_srm.api

import com.norlelio.thefoodpurveyor.manager_srm.SRMManager
import com.norlelio.thefoodpurveyor.manager_srm.Voucher
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.tools.logError
import com.norlelio.thefoodpurveyor.tools.parseError
import kotlinx.serialization.Serializable
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

object SRMRedeemRewardAPI {
    private val apiName = this::class.java.simpleName
    private val manager = SRMManager.retrofit.create(Interface::class.java)
    /**
     * Every call reuses this one Parameter instance, and each request overwrites only
     * voucherTypeCode.
     */
    val params = Parameter(
        voucherTypeCode = null,
        voucherQty = 1,                     // Always 1
        pointsUsage = "COMBINE"             // Always "COMBINE"
    )

    fun request(code: String, outcome: (Outcome) -> Unit) {
        params.voucherTypeCode = code
        // Index 2 of the current stack trace is taken as the name of the method that called
        // request, which is passed on for error reporting.
        val method = Thread.currentThread().stackTrace[2].methodName
        manager.api(params).enqueue(object : Callback<Result> {
            override fun onFailure(call: Call<Result>, t: Throwable) {
                logError(t, "onFailure")
                outcome(parseError(t))
            }

            override fun onResponse(call: Call<Result>, response: Response<Result>) {
                if(response.isSuccessful && response.body()?.succeeded == true) {
                    // apply runs even when data is null, and each list then falls back to empty,
                    // so a null payload clears all three stored lists.
                    response.body()?.data.apply {
                        SRMManager.apiData.walletVouchers = this?.activeVoucherLists ?: emptyList()
                        SRMManager.apiData.usedVouchers = this?.redeemedVoucherLists ?: emptyList()
                        SRMManager.apiData.expiredVouchers = this?.expiredVoucherLists ?: emptyList()
                        SRMManager.saveData()
                        // The card-details result is ignored, and Success is reported without
                        // waiting for that refresh.
                        SRMGetCardDetailsAPI.request { _, _ -> }
                        outcome(Outcome.Success())
                    }
                } else
                    outcome(SRMManager.parseSRMError(response, apiName, params, method))
            }
        })
    }

    interface Interface {
        @POST("api/Member/RedeemReward")
        fun api(@Body params: Parameter): Call<Result>
    }

    @Serializable
    data class Parameter(
        var voucherTypeCode: String?,
        val voucherQty: Int?,
        val pointsUsage: String,
    )

    data class Result(
        val data: VoucherData?,
        val succeeded: Boolean,
        val errors: List<String>
    )

    data class VoucherData(
        val activeVoucherLists: List<Voucher>,
        val redeemedVoucherLists: List<Voucher>,
        val expiredVoucherLists: List<Voucher>
    )
}
