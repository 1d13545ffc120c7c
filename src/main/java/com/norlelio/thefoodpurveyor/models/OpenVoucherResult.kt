/*
 * Voucher list response parsed by Moshi; unannotated ReturnStatus and ReturnMessage use their own
 * names as JSON keys.
 */
package com.norlelio.thefoodpurveyor.models

import com.squareup.moshi.Json

data class OpenVoucherResult (

    @Json(name = "TotalResults")
    var totalResults: Int,

    @Json(name = "VoucherTypeLists")
    var voucherTypeLists: List<OpenVoucher>?,

    var ReturnStatus: Int,
    var ReturnMessage: String

)
