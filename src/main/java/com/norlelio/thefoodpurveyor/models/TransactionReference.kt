/*
 * Maps a transaction reference ID and campaign code via Moshi.
 */
package com.norlelio.thefoodpurveyor.models

import com.squareup.moshi.Json

data class TransactionReference(
    @Json(name = "TransRefID") var transRefID: String,
    @Json(name = "CampaignCode") var campaignCode: String
)
