/*
 * Holds one merchant entry and turns its banner image paths into absolute URLs.
 */
package com.norlelio.thefoodpurveyor.models

import java.util.Date

data class MerchantChoice(
    var contentItemId:String,
    var publishedUtc: Date?,
    var fileLink:FileLink?,
    var bannerImage: Images?
) {
    /**
     * Null when there is no banner or no urls; each path is appended to the fixed prefix as is.
     */
    val images get() = bannerImage?.urls?.map {
        "https://cms.example$it"
    }

    val image get() = images?.firstOrNull()
}
