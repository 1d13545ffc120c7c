/*
 * Holds a voucher listing response: the card plus separate lists of active, expired, redeemed and
 * voided vouchers. Each list is nullable, so a missing key gives null instead of an empty list.
 */
package com.norlelio.thefoodpurveyor.models

import com.squareup.moshi.Json

data class CollectedVoucherResult(@Json(name = "CardInfo") var cardInfo: Card?,
                                  @Json(name = "ActiveVoucherLists") var activeVoucherLists: List<CollectedVoucher>?,
                                  @Json(name = "ExpiredVoucherLists") var expiredVoucherLists: List<CollectedVoucher>?,
                                  @Json(name = "RedeemedVoucherLists") var redeemedVoucherLists: List<CollectedVoucher>?,
                                  @Json(name = "VoidedVoucherLists") var voidedVoucherLists: List<CollectedVoucher>?,
                                  var ReturnStatus: Int,
                                  var ReturnMessage: String
)
