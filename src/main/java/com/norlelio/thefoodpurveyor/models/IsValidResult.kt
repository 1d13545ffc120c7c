/*
 * Carries a nullable validity flag alongside a non-null return status and message.
 */
package com.norlelio.thefoodpurveyor.models

import com.squareup.moshi.Json

data class IsValidResult (
    @Json(name = "IsValid")
    var isValid: Boolean?,
    var ReturnStatus: Int,
    var ReturnMessage: String
)
