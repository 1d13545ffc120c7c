/*
 * Models a reward banner decoded either by Moshi, through the @Json names, or by kotlinx
 * serialization, with dates handled by DateSerializer. Derived properties look only at the first
 * redirect content item and the first image URL, and compareTo gives banners a sort order.
 */
package com.norlelio.thefoodpurveyor.manager_cms

import com.norlelio.thefoodpurveyor.tools.DateSerializer
import com.squareup.moshi.Json
import java.util.Date
import kotlinx.serialization.Serializable

@Serializable
data class RewardBanner(
    @Json(name = "contentItemId") val id: String,
    @Json(name = "displayText") val title: String,
    @Serializable(with = DateSerializer::class)
    @Json(name = "rewardBannerStartDate") val startDate: Date,
    @Serializable(with = DateSerializer::class)
    @Json(name = "rewardBannerEndDate") val endDate: Date,
    @Json(name = "rewardBannerImage") val images: RewardUrls,
    val sortPriority: String?,
    @Json(name = "rewardRedirectLink") val redirectLink: RedirectContentItems
) : Comparable<RewardBanner> {

    /**
     * Decided by the type string of the first redirect item; no items or an unknown string yields
     * null.
     */
    val bannerType: RewardBannerType?
        get() = when (this.redirectLink.contentItems.firstOrNull()?.type) {
            "Reward" -> RewardBannerType.REWARD
            "RewardCatalogueType" -> RewardBannerType.REWARD_LISTING
            else -> null
        }
    val isRedirectable: Boolean
        get() = this.redirectLink.contentItems.isNotEmpty()

    /**
     * Empty string, never null, when there is no redirect item or its id is missing.
     */
    val redirectId: String
        get() = this.redirectLink.contentItems.firstOrNull()?.id.orEmpty()

    /**
     * Prefixes every image path with a fixed host but returns only the first; null if there are
     * none.
     */
    val imageURL: String?
        get() = this.images.urls.map { "https://images.example$it" }.firstOrNull()

    // Ordered by numeric priority (missing or invalid last), then start date, then title ignoring case
    override fun compareTo(other: RewardBanner): Int {
        // Null or non-numeric values such as "abc" become Int.MAX_VALUE, so they sort after a
        // priority of "5".
        val thisPriority = sortPriority?.toIntOrNull() ?: Int.MAX_VALUE
        val otherPriority = other.sortPriority?.toIntOrNull() ?: Int.MAX_VALUE

        return when {
            thisPriority != otherPriority -> thisPriority.compareTo(otherPriority)
            startDate != other.startDate -> startDate.compareTo(other.startDate)
            else -> title.lowercase().compareTo(other.title.lowercase())
        }
    }
}
