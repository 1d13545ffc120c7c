/*
 * Decoded promo-code redemption response; the TransactionReferenceInfo object is declared non-null
 * here.
 */
package com.norlelio.thefoodpurveyor.models

import com.squareup.moshi.Json

data class RedeemPromoCodeResult(
    var ReturnStatus: Int,
    var ReturnMessage: String,
    @Json(name = "TransactionReferenceInfo") var transactionReferenceInfo: TransactionReference
)
