/*
 * Moshi maps the JSON keys MemberInfo and CardLists to nullable fields, while the status code and
 * message bind by their own property names.
 */
package com.norlelio.thefoodpurveyor.models

import com.squareup.moshi.Json

data class AddCardResult(
    @Json(name = "MemberInfo") var memberInfo: Member?,
    @Json(name = "CardLists") var cardLists: List<Card>?,
    var ReturnStatus: Int,
    var ReturnMessage: String
)
