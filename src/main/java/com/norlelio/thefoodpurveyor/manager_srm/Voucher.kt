/*
 * Holds one voucher record and derives display values from it: status flags, date captions, an
 * image link from ref6, and partner or online checks. Every derived property recomputes on each
 * read, and the status picks the caption wording.
 */
package com.norlelio.thefoodpurveyor.manager_srm

import com.norlelio.thefoodpurveyor.tools.toString
import java.util.Calendar
import java.util.Date
import java.util.Locale

data class Voucher(
    val voucherStatus: VoucherStatus?,
    val voucherNo: String,
    val voucherTypeCode: String,
    val voucherTypeName: String?,
    val voucherTypeDescription: String,
    val tnc: String?,
    val imageLink: String?,

    val type: String,
    val typeValue: String,

    val validFrom: Date,
    val validTo: Date,
    val voucherUsedOn: Date?,

    val remarks: String,
    val ref6: String?,
    val sortDate: Date?
) {

    val isActive get() = voucherStatus == VoucherStatus.ACTIVE

    /**
     * Uses validTo without the shift applied below, and a null status gives an empty string.
     */
    val dateText get() = when (voucherStatus) {
        VoucherStatus.ACTIVE -> "Expires: ${validTo.toString("d MMM yyyy")}"
        VoucherStatus.EXPIRED -> "Expired on ${validTo.toString("d MMM yyyy")}"
        VoucherStatus.REDEEMED -> "Used on ${voucherUsedOn?.toString("d MMM yyyy")}"
        else -> ""
    }

    // Shifts the used (or else expiry) date forward by 8 hours for display.
    val usedOrExpiredDate: Date
        get() = Calendar.getInstance().let { calendar ->
            calendar.time = voucherUsedOn ?: validTo
            // A time of 20:00 becomes 04:00 the next day, so the shown date can roll over.
            calendar.add(Calendar.HOUR_OF_DAY, 8)
            calendar.time
        }

    /**
     * Lowercasing with Locale.ROOT turns 09:30PM into 09:30pm.
     */
    val usedOrExpiredDateText get() = (usedOrExpiredDate.toString("hh:mma") ?: "-").lowercase(Locale.ROOT).let { timeString ->
        when (voucherStatus) {
            VoucherStatus.ACTIVE -> "Expires: $timeString, ${usedOrExpiredDate.toString("d MMM yyyy")}"
            VoucherStatus.EXPIRED -> "Expired on $timeString, ${usedOrExpiredDate.toString("d MMM yyyy")}"
            VoucherStatus.REDEEMED -> "Used on $timeString, ${usedOrExpiredDate.toString("d MMM yyyy")}"
            else -> ""
        }
    }

    val usedExpiredDate get() = (usedOrExpiredDate.toString("hh:mma") ?: "-").lowercase(Locale.ROOT).let { timeString ->
        when (voucherStatus) {
            // Unlike the other two cases, the active case leaves out the time string.
            VoucherStatus.ACTIVE -> "Expires: ${usedOrExpiredDate.toString("d MMM yyyy")}"
            VoucherStatus.EXPIRED -> "Expired on $timeString, ${usedOrExpiredDate.toString("d MMM yyyy")}"
            VoucherStatus.REDEEMED -> "Used on $timeString, ${usedOrExpiredDate.toString("d MMM yyyy")}"
            else -> ""
        }
    }

    /**
     * Keeps the text after the last pipe, so "a|b|c.png" gives "c.png"; without a pipe the whole
     * value is returned.
     */
    val imageURL get() = ref6?.substringAfterLast("|")

    /**
     * Exact, case-sensitive match on type.
     */
    val isPartnerVoucher get() = type == "Instant Promo Code Issuance"

    val partnerVoucherBarcode get() = typeValue

    /**
     * Case-insensitive, so "Online" also matches.
     */
    val isOnlineVoucher
        get() = remarks.lowercase(Locale.ROOT) == "online"
}
