/*
 * Models a loyalty card that Moshi reads from JSON keys, and derives display and points values
 * from it. At construction the init block turns the photo file name into a display name and picks
 * the Grace reward cycle that expires soonest for the expiring-points figures. Tier progress is
 * worked out on each call from the tier code, the pipe-separated tier settings held in
 * DataRepository, and either the shared total nett spend or, for Diamond, the card's own
 * currentNetSpent.
 */
package com.norlelio.thefoodpurveyor.models

import com.norlelio.thefoodpurveyor.services.DataRepository
import com.norlelio.thefoodpurveyor.tools.toString
import com.squareup.moshi.Json
import java.util.Date
import kotlin.math.max

data class Card(
    @Json(name = "CardNo") var cardNo: String,
    @Json(name = "PrintedName") var printedName: String,
    @Json(name = "MembershipStatusCode") var membershipStatusCode: String,
    @Json(name = "MembershipPhotoLink") var imageLink: String,
    @Json(name = "MembershipPhoto") var imageName: String,
    @Json(name = "TotalPointsBAL") var totalPointsBAL: Float,
    @Json(name = "StoredValueBalance") var svBalance: Float,
    @Json(name = "TierCode") var tierCode: String,
    @Json(name = "IsSupplementary") var isSupplementary: Boolean,
    @Json(name = "Passcode") var passcode: String,
    @Json(name = "RewardCycleLists") var rewardCycleList: List<RewardCycle>?,
    @Json(name = "CVCInfo") var cvcInfo: CVC?,
    @Json(name = "PointsToNextTier") var ptsToTier: String,
    @Json(name = "ExpiryDate") var expiryDate: Date?,
    @Json(name = "IssueDate") var issueDate: Date?,
    @Json(name = "CurrentNetSpent") var currentNetSpent: Float?,
    @Json(name = "TierAnniversaryEndDate") var tierAnniversaryEndDate: Date?

) {

    val displayName: String
    private val pointsStatus: RewardCycle?
    val expiringPoints: Int
    val expiringDate: String

    /**
     * Tier checks ignore case, so "RUBY" and "Ruby" both match.
     */
    val isRuby: Boolean
        get() = tierCode.lowercase() == "ruby"

    val isEmerald: Boolean
        get() = tierCode.lowercase() == "emerald"

    val isDiamond: Boolean
        get() = tierCode.lowercase() == "diamond"


    /**
     * These values are set once here, so later changes to rewardCycleList or imageName do not
     * update them.
     */
    init {
        // For example, "gold_member.png" becomes "gold member"; a name with no dot is kept whole.
        displayName = imageName.substringBeforeLast(".").trim().replace("_", " ")
        val expiring = getExpiringGracePoint()
        pointsStatus = expiring?.firstOrNull()
        // Zero when rewardCycleList is null or has no Grace cycle.
        expiringPoints = if (pointsStatus != null) pointsStatus.pointsBALValue.toInt() else 0
        expiringDate = pointsStatus?.pointsExpiringDate?.toString("d MMM yyyy") ?: ""
    }



    fun getExpiringGracePoint(): List<RewardCycle>? {
        // The ascending sort puts the soonest expiry first, and cycles with a null date sort
        // before all dated ones.
        return rewardCycleList?.filter { it.pointsType == "Grace" }?.sortedBy { it.pointsExpiringDate }
    }

    private fun getTierSystemCode(): String? {
        // Null when the tier config is not loaded or has no entry for this tier code.
        return DataRepository.tierConfig.value?.get(tierCode)?.name
    }

    // Pipe-separated tier settings: index 1 is the spend for the next tier, index 2 the spend to maintain the tier
    private fun getTierConfig(): List<String>? {
        return getTierSystemCode()?.split("|")
    }

    private fun getTotalNettSpend(): Float {
        return DataRepository.totalNettSpend.value ?: 0f
    }

    private fun getPointToMaintain(): Float {
        return getTierConfig()?.get(2)?.toFloat() ?: 0f
    }

    private fun getPointToNextTier(): Float {
        return getTierConfig()?.get(1)?.toFloat() ?: 0f
    }

    /**
     * Remaining spend, floored at 0. For example, a non-Diamond card with a next-tier target of
     * 6000 and a total nett spend of 1500 gets 4500. Diamond measures currentNetSpent against the
     * maintain target instead, and a missing config gives a target of 0, so the result is 0.
     */
    fun getPointsToNextTier(): Float {
        if (isDiamond)
            return max(
                getPointToMaintain() - (currentNetSpent ?: 0f),
                0f
            )
        return max(getPointToNextTier() - getTotalNettSpend(), 0f)
    }

    fun getProgress(): Float {
        // This is a ratio that is not clamped: e.g. 1500 spent of 6000 gives 0.25, and spend past
        // the target gives more than 1. Diamond counts currentNetSpent, as getPointsToNextTier does;
        // with no target loaded (zero) the progress is 0.
        return (if (isDiamond) (currentNetSpent ?: 0f) / getPointToMaintain() else getTotalNettSpend() / getPointToNextTier()).takeIf { it.isFinite() } ?: 0f
    }
}
