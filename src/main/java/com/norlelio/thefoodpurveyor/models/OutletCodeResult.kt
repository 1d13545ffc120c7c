/*
 * Decoded outlet-code response carrying outlet codes plus a return status and message.
 */
package com.norlelio.thefoodpurveyor.models

import com.squareup.moshi.Json

data class OutletCodeResult(
    @Json(name = "OutletCodes") var outletCodes: List<OutletCode>,
    var ReturnStatus: Int,
    var ReturnMessage: String)
