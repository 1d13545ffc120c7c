/*
 * Moshi reads this response into a nullable card and a nullable member, plus the status code and
 * message returned with them.
 */
package com.norlelio.thefoodpurveyor.models

import com.squareup.moshi.Json

data class CardResult(@Json(name = "CardInfo") var cardInfo: Card?,
                      @Json(name = "MemberInfo") var memberInfo: Member?,
                      var ReturnStatus: Int,
                      var ReturnMessage: String)
