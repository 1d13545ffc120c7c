/*
 * Decoded voucher redemption response; CardInfo and TransactionReferenceInfo are nullable, unlike
 * ReturnStatus and ReturnMessage.
 */
package com.norlelio.thefoodpurveyor.models

import com.squareup.moshi.Json

data class RedeemVoucherResult(
    @Json(name = "CardInfo") var cardInfo: Card?,
    @Json(name = "TransactionReferenceInfo") var transactionReferenceInfo: TransactionReference?,
    var ReturnStatus: Int,
    var ReturnMessage: String
)
