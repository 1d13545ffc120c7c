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

/**
 * POST api/Voucher/RedeemPromoCode
 * Redeems a promo code for a campaign on the member's card.
 * On success the rewards list is reloaded.
 */
object SRMRedeemPromoCodeAPI {
    private val apiName = this::class.java.simpleName
    private val manager: Interface = SRMManager.retrofit.create(Interface::class.java)

    interface Interface {
        @POST("api/Voucher/RedeemPromoCode")
        fun api(@Body params: Parameter): Call<Result>
    }

    @Serializable
    data class Parameter(
        /** Card the code is redeemed against. Required. */
        var cardNo: String?,
        /** Campaign (promotion) id. Required. */
        var campaignCode: String?,
        /** Code text entered by the user. Required. */
        var promoCode: String?,
    )

    /** Response body: only carries succeeded and the errors list. */
    data class Result(
        val succeeded: Boolean,
        val errors: List<String>,
    )

    /**
     * One shared instance for every call; each request overwrites all three fields before
     * enqueueing, and the same object is handed to parseSRMError.
     */
    val params = Parameter(null, null, null)

    fun request(
        cardNo: String,
        promoCode: String,
        promotionID: String,
        outcome: (Outcome) -> Unit,
    ) {
        /**
         * Read here, before enqueue, because the callback runs later on a different stack.
         */
        val currentFuncName = Thread.currentThread().stackTrace[2].methodName
        params.cardNo = cardNo
        /**
         * The argument promotionID fills campaignCode; note that the parameter order differs from
         * Parameter.
         */
        params.campaignCode = promotionID
        params.promoCode = promoCode
        manager.api(params).enqueue(object : Callback<Result> {
            override fun onResponse(
                call: Call<Result>,
                response: Response<Result>,
            ) {
                if (!response.isSuccessful) {
                    outcome(SRMManager.parseSRMError(response, apiName, params, currentFuncName))
                    return
                }
                val body = response.body()
                // A missing body counts as failure, and the errors list is ignored in favour of a
                // fixed message.
                if (body?.succeeded == true) {
                    // Refresh the rewards list after a successful redemption.
                    SRMGetAllRewardsAPI.request { _, _ -> }
                    // Success is reported without waiting for the rewards reload, whose result is
                    // discarded.
                    outcome(Outcome.Success())
                } else {
                    outcome(
                        Outcome.Failure(
                            title = "Invalid Promo Code",
                            message = "Please check eligibility and try again.",
                        )
                    )
                }
            }

            override fun onFailure(call: Call<Result>, t: Throwable) {
                logError(t, "onFailure")
                outcome(parseError(t))
            }
        })
    }
}
