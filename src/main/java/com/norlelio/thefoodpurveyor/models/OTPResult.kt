/*
 * Carries a one-time code plus a numeric status and message from JSON.
 */
package com.norlelio.thefoodpurveyor.models

import com.squareup.moshi.Json

data class OTPResult(
        @Json(name = "OTPcode")
        var otpCode: String,
        var ReturnStatus: Int,
        var ReturnMessage: String
)
