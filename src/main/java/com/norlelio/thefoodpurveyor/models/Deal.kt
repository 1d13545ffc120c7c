/*
 * Models a deal that Moshi parses from JSON, mapping the contentItemId key to dealCode, and builds
 * tier names and full image URLs again on every read.
 */
package com.norlelio.thefoodpurveyor.models

import com.squareup.moshi.Json
import java.util.Date

data class Deal(
    @Json(name = "contentItemId")
    var dealCode: String,
    var displayText: String,
    var description: String,
    var termsAndConditions: String,
    var tierEligibility: TiersEligibility,
    var outlets: VoucherOutlets,
    var mobileImage: Images?,
    var validFrom: Date?,
    var validTo: Date?
) {
    /**
     * Null when contentItems is null; items without displayText are dropped.
     */
    val tiers: List<String>?
        get() = tierEligibility.contentItems?.mapNotNull { it.displayText }

    /**
     * Appends each path to a fixed host with no separator; null if mobileImage or urls is null.
     */
    val images: List<String>?
        get() = mobileImage?.urls?.map { "https://cms.app.example$it" }
}
