/*
 * Decoded registration response with nullable MemberLists and CardInfo beside a non-null status
 * and message.
 */
package com.norlelio.thefoodpurveyor.models

import com.squareup.moshi.Json

data class RegistrationResult(
    @Json(name = "MemberLists") var memberLists: List<Member>?,
    @Json(name = "CardInfo") var cardInfo: Card?,
    var ReturnStatus: Int,
    var ReturnMessage: String
)
