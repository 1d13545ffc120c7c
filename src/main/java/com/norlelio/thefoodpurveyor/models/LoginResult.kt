/*
 * Carries a nullable validity flag, nullable member info, and a required return status and
 * message.
 */
package com.norlelio.thefoodpurveyor.models

import com.squareup.moshi.Json

data class LoginResult (
    @Json(name = "IsValid")
    var isValid: Boolean?,
    @Json(name = "MemberInfo")
    var memberInfo: Member?,
    var ReturnStatus: Int,
    var ReturnMessage: String
)
