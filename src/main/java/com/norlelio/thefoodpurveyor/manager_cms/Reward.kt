/*
 * Models one reward catalogue entry read from JSON, with field names mapped for Moshi and dates
 * parsed by DateSerializer for kotlinx.serialization. Computed members derive the image link, the
 * points label, catalogue visibility and the first content type id, and compareTo gives lists a
 * stable display order.
 */
package com.norlelio.thefoodpurveyor.manager_cms

import com.norlelio.thefoodpurveyor.tools.DateSerializer
import com.norlelio.thefoodpurveyor.tools.numberFormat
import com.squareup.moshi.Json
import kotlinx.serialization.Serializable
import java.util.Date

@Serializable
data class Reward(
    @Json(name = "contentItemId") val id: String,
    @Json(name = "displayText") val title: String?,
    @Json(name = "rewardCatalogueType") val contentType: RewardContentItems?,
    @Json(name = "eventStartDate")
    @Serializable(with = DateSerializer::class) val startDate: Date,
    @Json(name = "eventEndDate")
    @Serializable(with = DateSerializer::class) val endDate: Date,
    @Json(name = "displayStartDate")
    @Serializable(with = DateSerializer::class) val displayStartDate: Date,
    @Json(name = "displayEndDate")
    @Serializable(with = DateSerializer::class) val displayEndDate: Date,
    val sortPriority: String?,
    @Json(name = "mobileImage") val images: RewardUrls,
    @Json(name = "pageContent") val text: String,
    @Json(name = "termsAndConditions") val terms: String,
    val displayInRewardCatalogue: Boolean,
    val voucherTypeCode: String,
    val rewardCode: String?,
    val rewardPointsRequired: Float?,
    val retailPrice: String?,
) : Comparable<Reward> {
    /**
     * An empty-string retail price still counts as present here.
     */
    fun isRedeemable() = rewardPointsRequired != null || retailPrice != null

    val imageURL: String?
        get() = images.urls.map { "https://cms.rewards.example$it" }.firstOrNull()

    val rewardPointsRequiredText: String
        get() = rewardPointsRequired?.let { "${numberFormat.format(it.toInt())} points" } ?: ""

    fun isDisplayInCatalogue(): Boolean {
        // Both bounds are exclusive, so a reward is hidden at exactly its start or end instant.
        return displayStartDate.before(Date()) && displayEndDate.after(Date()) && displayInRewardCatalogue
    }

    // Orders by sort priority, then required points (missing ones last), then title ignoring case.
    override fun compareTo(other: Reward): Int {
        // A missing or non-numeric priority becomes Float.MAX_VALUE, so "2" sorts before "abc".
        val prioA = sortPriority?.toFloatOrNull() ?: Float.MAX_VALUE
        val prioB = other.sortPriority?.toFloatOrNull() ?: Float.MAX_VALUE
        if (prioA == prioB) {
            val ptsA = rewardPointsRequired ?: Float.MAX_VALUE
            val ptsB = other.rewardPointsRequired ?: Float.MAX_VALUE
            if (ptsA == ptsB) {
                // Null titles compare as empty, so they sort before any named reward.
                val titleA = title ?: ""
                val titleB = other.title ?: ""
                return titleA.lowercase().compareTo(titleB.lowercase())
            }

            return ptsA.compareTo(ptsB)
        }
        return prioA.compareTo(prioB)
    }

    val contentTypeId: String?
        get() = contentType?.contentItems?.firstOrNull()?.id
}
