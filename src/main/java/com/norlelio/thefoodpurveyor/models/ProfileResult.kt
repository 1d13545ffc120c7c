/*
 * Decoded profile response; its MemberLists and CardLists are nullable, unlike the status and
 * message.
 */
package com.norlelio.thefoodpurveyor.models

import com.squareup.moshi.Json

data class ProfileResult(
    @Json(name = "MemberLists") var memberLists: List<Member>?,
    @Json(name = "CardLists") var cardLists: List<Card>?,
    var ReturnStatus: Int,
    var ReturnMessage: String
)
