/*
 * Wraps a list of SystemCode entries with a return status and message.
 */
package com.norlelio.thefoodpurveyor.models

import com.squareup.moshi.Json

data class SystemCodeResult(
    @Json(name = "SystemCodes") var systemCodes: List<SystemCode>,
    var ReturnStatus: Int,
    var ReturnMessage: String
)
