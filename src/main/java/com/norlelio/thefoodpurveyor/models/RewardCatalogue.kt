/*
 * Holds one reward catalogue entry, where images joins each banner image path onto a fixed media
 * host prefix and is recomputed on every read.
 */
package com.norlelio.thefoodpurveyor.models

data class RewardCatalogue(
    var contentItemId: String,
    var displayText: String?,
    var catalogueName: String?,
    var sortPriority: Float?,
    var isBanner: Boolean,
    var bannerImage: Images
) {
    val images: List<String>
        get() {
            return this.bannerImage.urls.map { "https://media.loyalty.example" + it }
        }
}
