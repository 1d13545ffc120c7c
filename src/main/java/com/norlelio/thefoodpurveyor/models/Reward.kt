/*
 * Holds one reward decoded by Moshi, which maps the displayInRewardCatalogue key onto
 * displayInCatalogue, and derives display values from the raw fields: HTML-wrapped page and terms
 * text, a currency-prefixed price, media image URLs, tier names and the first catalogue id.
 */
package com.norlelio.thefoodpurveyor.models

import com.squareup.moshi.Json
import java.util.Date

data class Reward(
    var voucherTypeCode: String,
    var displayText: String,
    var pageContent: String,
    var termsAndConditions: String,
    var tierEligibility: TiersEligibility,
    var mobileImage: Images?,
    var displayStartDate: Date?,
    var displayEndDate: Date?,
    var rewardCode: String?,
    var rewardPointsRequired: Float?,
    var sortPriority: Float?,
    var retailPrice: String?,
    var rewardCatalogueType: RewardCatalogueType?,
    @Json(name = "displayInRewardCatalogue") var displayInCatalogue: Boolean
) {
    /**
     * Built once at construction, so later assignments to pageContent or termsAndConditions leave
     * these HTML strings unchanged.
     */
    val htmlPageContent = "<html><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><body style=\"font-size:14px; font-weight: 300, font-family: Roboto; margin: 0; padding: 0; line-height: 20px\">" + this.pageContent + "</body></html>"
    val htmlTermsAndConditions = "<html><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><body style=\"font-size:14px; font-weight: 300, font-family: Roboto; margin: 0; padding: 0; line-height: 20px\">" + this.termsAndConditions + "</body></html>"
    /**
     * For example "12.00" becomes "RM12.00"; a null price shows "-".
     */
    val formattedRetailPrice = this.retailPrice?.let { "RM$it" } ?: "-"

    val tiers: List<String>?
        get() {
            return this.tierEligibility.contentItems?.mapNotNull { it.displayText }
        }

    val images: List<String>?
        get() {
            return this.mobileImage?.urls?.map { "https://media.loyalty.example" + it }
        }

    /**
     * True only when both dates are set, start is at or before now and end is at or after now; a
     * null date on either side gives false.
     */
    fun isWithinDisplayDate(): Boolean {
        val displayStartDate = this.displayStartDate
        val displayEndDate = this.displayEndDate
        return (displayStartDate?.before(Date()) == true ||
                this.displayStartDate == Date()) && (displayEndDate?.after(Date()) == true ||
                this.displayEndDate == Date())
    }

    val catalogueId: String? get() = this.rewardCatalogueType?.contentItems?.firstOrNull()?.contentItemId
}
