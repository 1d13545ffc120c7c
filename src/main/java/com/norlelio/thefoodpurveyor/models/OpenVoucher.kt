/*
 * Models a voucher parsed from JSON and works out, on each read, how far the main card's point
 * balance goes toward its redemption cost; the voucher is enabled only at full progress.
 */
package com.norlelio.thefoodpurveyor.models

import com.norlelio.thefoodpurveyor.services.DataRepository
import com.squareup.moshi.Json

data class OpenVoucher(
    @Json(name = "Code")
    var code: String,

    @Json(name = "Name")
    var name: String,

    @Json(name = "Description")
    var description: String,

    @Json(name = "PromoMsg")
    var promoMsg: String,

    @Json(name = "IsRedeemable")
    var isRedeemable: Boolean,

    @Json(name = "VoucherRedemptionValue")
    var voucherRedemptionValue: Int,

    @Json(name = "ImageLink")
    var imageLink: String,

    @Json(name = "TnC")
    var termsHTML: String
) {
    companion object {
        const val COMPLETE = 100
    }

    /**
     * Example: 150 points toward a 200-point voucher gives 75; with no card the balance counts as
     * 0.
     */
    private fun calculateProgress(): Int {
        val totalPoints = DataRepository.mainCard.value?.totalPointsBAL ?: 0f
        // A zero cost with a non-negative balance returns COMPLETE here, so the division below is
        // never by zero.
        if (totalPoints >= voucherRedemptionValue) {
            return COMPLETE
        } else if (voucherRedemptionValue > 0) {
            return ((totalPoints / voucherRedemptionValue) * 100f).toInt()
        }
        return 0
    }

    val progress get() = calculateProgress()
    val isEnabled get() = progress == COMPLETE
}
