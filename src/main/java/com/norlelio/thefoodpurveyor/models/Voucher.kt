/*
 * Voucher is one display model built from one of three sources: a catalogue Reward, a Deal, or a
 * Reward paired with a collected wallet entry and its status. Each secondary constructor maps its
 * source's fields onto the primary constructor and sets the kind for that source. Display strings
 * and checks are then derived from those shared fields. The HTML wrappers are fixed when the
 * object is built, while daysToExpiry and isValid read the current time on every call.
 */
package com.norlelio.thefoodpurveyor.models

import com.norlelio.thefoodpurveyor.tools.getDays
import com.norlelio.thefoodpurveyor.tools.toString
import java.util.Date

data class Voucher (
    var kind: VoucherKind,
    var status: VoucherStatus?,
    var code: String,
    var title: String,
    var textHTML: String,
    var termHTML: String,
    var tiers: List<String>?,
    var imageURLs: List<String>?,
    var startDate: Date?,
    var endDate: Date?,
    var displayDate: Date?,
    var displayInCatalogue: Boolean,
    var validTo: Date?,
    var redeemedDate: Date?,
    var rewardCode: String?,
    var rewardPointsRequired: Float?,
    var retailPrice: String?,
    var rewardCatalogueTypeId: String?,
    var sortPriority: Float?) {

    /**
     * Built once at construction from textHTML, so assigning textHTML later leaves this string
     * unchanged; it wraps the fragment in a page with a device-width viewport and fixed body
     * styling.
     */
    val htmlDescription: String = "<html><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">" +
        "<body style=\"font-size:14px; font-family: Roboto; margin: 0; padding: 0; line-height: 20px\">$textHTML</body></html>"

    /**
     * Same wrapping as htmlDescription, applied to termHTML and likewise fixed at construction.
     */
    val termDescription: String = "<html><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">" +
        "<body style=\"font-size:14px; font-family: Roboto; margin: 0; padding: 0; line-height: 20px\">$termHTML</body></html>"

    /**
     * Catalogue reward: no status and no validity or redemption dates, and the display window
     * serves as start and end dates; the catalogue type id is the first content item's id, or null
     * if any link in that chain is null or the list is empty.
     */
    constructor(reward: Reward): this(
        kind = VoucherKind.REWARD,
        status = null,
        code = reward.voucherTypeCode,
        title = reward.displayText,
        textHTML = reward.pageContent,
        termHTML = reward.termsAndConditions,
        tiers = reward.tiers,
        imageURLs = reward.images,
        startDate = reward.displayStartDate,
        endDate = reward.displayEndDate,
        displayDate = reward.displayStartDate,
        displayInCatalogue = reward.displayInCatalogue,
        validTo = null,
        redeemedDate = null,
        rewardCode = reward.rewardCode,
        rewardPointsRequired = reward.rewardPointsRequired,
        retailPrice = reward.retailPrice,
        rewardCatalogueTypeId = reward.rewardCatalogueType?.contentItems?.firstOrNull()?.contentItemId,
        sortPriority = reward.sortPriority
    )

    /**
     * Deal: always shown in the catalogue, and every reward-specific field stays null.
     */
    constructor(deal: Deal): this(
        kind = VoucherKind.DEAL,
        status = null,
        code = deal.dealCode,
        title = deal.displayText,
        textHTML = deal.description,
        termHTML = deal.termsAndConditions,
        tiers = deal.tiers,
        imageURLs = deal.images,
        startDate = deal.validFrom,
        endDate = deal.validTo,
        displayDate = deal.validFrom,
        displayInCatalogue = true,
        validTo = null,
        redeemedDate = null,
        rewardCode = null,
        rewardPointsRequired = null,
        retailPrice = null,
        rewardCatalogueTypeId = null,
        sortPriority = null
    )

    /**
     * Wallet entry: kind is WALLET only for ACTIVE, and any other status gives USED; code, text
     * and validity come from the wallet record, while terms, images and reward data come from the
     * reward.
     */
    constructor(reward: Reward, wallet: CollectedVoucher, status: VoucherStatus) : this(
        kind = if (status == VoucherStatus.ACTIVE) VoucherKind.WALLET else VoucherKind.USED,
        status = status,
        code = wallet.id,
        title = wallet.name,
        textHTML = wallet.description,
        termHTML = reward.termsAndConditions,
        tiers = reward.tiers,
        imageURLs = reward.images,
        startDate = wallet.validFrom,
        endDate = wallet.validTo,
        displayDate = reward.displayStartDate,
        displayInCatalogue = reward.displayInCatalogue,
        validTo = wallet.validTo,
        redeemedDate = wallet.voucherUsedOn,
        rewardCode = reward.rewardCode,
        rewardPointsRequired = reward.rewardPointsRequired,
        retailPrice = reward.retailPrice,
        rewardCatalogueTypeId = reward.rewardCatalogueType?.contentItems?.firstOrNull()?.contentItemId,
        sortPriority = reward.sortPriority
    )

    /**
     * Recomputed against the current time on every read; "---" without an end date.
     */
    val daysToExpiry: String
        get() = endDate?.let { getDays(Date(), it).toString() + "d" } ?: "---"
    /**
     * Any status not listed, including null, reads as "Active", so catalogue rewards and deals
     * always show Active.
     */
    val statusString: String
        get() = when (status) {
            VoucherStatus.REDEEMED -> "Redeemed"
            VoucherStatus.EXPIRED -> "Expired"
            VoucherStatus.VOIDED -> "Voided"
            else -> "Active"
        }

    /**
     * True only when both dates are set and now lies within them inclusively; for example, a start
     * yesterday and an end tomorrow gives true, and a missing date gives false.
     */
    fun isValid(): Boolean {
        val now = Date()
        if (startDate != null && endDate != null && startDate!! <= now && endDate!! >= now) {
            return true
        }

        return false
    }

    /**
     * Returns the first URL, or null when the list is null or empty.
     */
    fun getImage(): String? {
        imageURLs?.apply { return firstOrNull() }
        return null
    }

    /**
     * Reads validTo, which only the wallet constructor sets, so rewards and deals always show "-".
     */
    fun getFormattedEndDate(): String {
        return validTo?.toString("d MMM yyyy") ?: "-"
    }

    fun getFormattedRedeemedDate(): String {
        return redeemedDate?.toString("d MMM yyyy hh:mma") ?: "-"
    }

    /**
     * Picks the date by status: EXPIRED shows the end date, REDEEMED shows the redemption time,
     * and all others, including VOIDED and null, show a dash.
     */
    fun getFormattedData(): String {
        return when (status) {
            VoucherStatus.EXPIRED -> getFormattedEndDate()
            VoucherStatus.REDEEMED -> getFormattedRedeemedDate()
            else -> "-"
        }
    }
}
