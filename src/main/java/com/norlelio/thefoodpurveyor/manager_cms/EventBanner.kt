/*
 * Holds one event banner from the CMS, read from JSON by Moshi or kotlinx.serialization, with both
 * dates parsed through DateSerializer. The redirect item is looked up first in the event link,
 * then in the reward link. The banner type, whether it can redirect and the redirect id all come
 * from that one lookup. Banners sort by numeric priority, then by start date, then by title
 * ignoring case.
 */
package com.norlelio.thefoodpurveyor.manager_cms

import com.norlelio.thefoodpurveyor.tools.DateSerializer
import com.squareup.moshi.Json
import java.util.Date
import kotlinx.serialization.Serializable

@Serializable
data class EventBanner (
    @Json(name = "contentItemId")
    val id: String,

    @Json(name = "displayText")
    val title: String,

    @Serializable(with= DateSerializer::class)
    @Json(name = "eventBannerStartDate")
    val startDate: Date,

    @Serializable(with= DateSerializer::class)
    @Json(name = "eventBannerEndDate")
    val endDate: Date,

    @Json(name = "bannerImage")
    val images: EventUrls,

    val sortPriority: String?,

    val eventRedirectLink: EventRedirectContentItems?,
    val rewardRedirectLink: EventRedirectContentItems?
) : Comparable<EventBanner> {

    fun getRedirectContentItem() : EventContentType? {

        // Check if eventRedirectLink exists and is not empty
        if (!eventRedirectLink?.contentItems.isNullOrEmpty()) {
            // Only the first content item is used, and the reward link is never consulted once the
            // event link has any item.
            return eventRedirectLink?.contentItems?.firstOrNull()
        }

        // If eventRedirectLink is empty/null, check rewardRedirectLink
        if (!rewardRedirectLink?.contentItems.isNullOrEmpty()) {
            return rewardRedirectLink?.contentItems?.firstOrNull()
        }

        // If both are empty/null
        return null
    }

    fun getBannerType() : EventBannerType? {
        val bannerType = getRedirectContentItem()
        // Type strings must match exactly, including case; an unknown type or no redirect item
        // gives null.
        return when (bannerType?.type) {
            "Reward" -> EventBannerType.REWARD
            "EventContentType" -> EventBannerType.EVENT_LISTING
            "RewardCatalogueType" -> EventBannerType.REWARD_LISTING
            "event" -> EventBannerType.EVENT
            else -> null
        }
    }

    fun isRedirectable() : Boolean {
        getRedirectContentItem()?.let { return true }
        return false
    }

    fun getRedirectId() : String {
        getRedirectContentItem()?.id?.let { return it }
        // Returns an empty string when there is no redirect item.
        return ""
    }

    fun getImageURL() : String? {
        // Each image path gets the CMS host prefix; only the first is kept, and the result is null
        // when urls is empty.
        return images.urls.map{"https://cms.example${it}"}.firstOrNull()
    }

    override fun compareTo(other: EventBanner): Int {
        // A non-numeric priority such as "x" becomes Int.MAX_VALUE and ties with a missing one, so
        // priorities "2", null and "x" put "2" first, then order the other two by start date.
        val priorityA: Int = sortPriority?.toIntOrNull() ?: Int.MAX_VALUE
        val priorityB: Int = other.sortPriority?.toIntOrNull() ?: Int.MAX_VALUE
        // Lower priority values are placed first; missing or invalid priorities go last
        if (priorityA != priorityB) {
            return priorityA.compareTo(priorityB)
        }
        if (this.startDate != other.startDate) {
            return this.startDate.compareTo(other.startDate)
        }
        // "Apple" and "apple" compare as 0 here even though equals() tells them apart.
        return this.title.lowercase().compareTo(other.title.lowercase())
    }
}
