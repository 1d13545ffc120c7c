/*
 * Pairs a card, which may be null, with a status code and a message.
 */
package com.norlelio.thefoodpurveyor.models

import com.squareup.moshi.Json

data class UpdateCardResult(
    @Json(name="CardInfo") var cardInfo: Card?,
    var ReturnStatus: Int,
    var ReturnMessage: String
)
