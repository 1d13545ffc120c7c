/*
 * Holds the promotion ID, the only read-only property, beside a status and a message.
 */
package com.norlelio.thefoodpurveyor.models

import com.squareup.moshi.Json

data class ValidatePromoCodeResult (
    @Json(name="PromotionID") val promotionID: String,
    var ReturnStatus: Int,
    var ReturnMessage:String
)
