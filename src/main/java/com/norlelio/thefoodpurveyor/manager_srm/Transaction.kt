/*
 * Models one loyalty-points transaction as read by Moshi, with the autoID key mapped to id.
 * Display helpers derive a label from the type, a signed points string and a reference line.
 * getRef builds on getTransactionDate, which merges the separate date and time-of-day fields into
 * one Date.
 */
package com.norlelio.thefoodpurveyor.manager_srm

import com.norlelio.thefoodpurveyor.tools.numberFormat
import com.norlelio.thefoodpurveyor.tools.toString
import com.squareup.moshi.Json
import java.util.Calendar
import java.util.Date

/*
    Transaction Type

    Possible values :

    1. VOUCHER ISSUANCE WITH POINTS : Points used to redeem a reward

    2. PLUS ADJUSTMENT : Points added by an adjustment

    3. SALES : Points collected at an outlet

    4. MINUS ADJUSTMENT : Points deducted by an adjustment

    5. ADDITIONAL REWARDS : Additional reward, optionally linked to a campaign
 */
data class Transaction(
    @Json(name="autoID") val id : Int,
    var transactDate: Date?,
    var transactTime: String?, // HH:mm:ss
    val transactType : String,
    val transactOutletCode : String,
    val transactOutletName : String,
    val receiptNo : String,
    val points : Int,
    val transactionRefID : String?,
    val issueByCampaignCode: String?,
    val salesRelatedTransactionList: List<Transaction>?,
    val ref1 : String?,
    val parentTransactAutoID: Int?
)
{
    /**
     * Recomputed on each read; both adjustment types yield the same label.
     */
    val transactTypeText: String
        get() {
            return when (transactType) {
                "SALES" -> {
                    "Points Collected (${transactOutletName})"
                }
                "PLUS ADJUSTMENT" -> {
                    "Points Adjustment"
                }
                "MINUS ADJUSTMENT" -> {
                    "Points Adjustment"
                }
                "ADDITIONAL REWARDS" -> {
                    // Null and empty campaign codes both give the plain label.
                    if (issueByCampaignCode.isNullOrEmpty())
                    {
                        "Additional Reward"
                    }
                    else
                    {
                        "Additional Reward (${issueByCampaignCode})"
                    }
                }
                "VOUCHER ISSUANCE WITH POINTS" -> {
                    "Rewards Redemption"
                }
                else -> {
                    // Unrecognised types are shown as the raw string.
                    transactType
                }
            }
        }

    /**
     * Set once at construction, not per read. Only positive values get a plus sign, so 0 shows as
     * "0 pts".
     */
    val formattedPoints = if (this.points > 0)
        "+" + numberFormat.format(this.points) + " pts"
    else
        numberFormat.format(this.points) + " pts"

    fun getTransactionDate(): Date?
    {
        if (this.transactDate == null || this.transactTime == null)
        {
            return null
        }

        val timesString = this.transactTime!!.split(":")
        // Any non-numeric part, such as "ab:30:00", makes the whole result null.
        val hour= timesString[0].toIntOrNull() ?: return null
        val min= timesString[1].toIntOrNull() ?: return null
        val sec= timesString[2].toIntOrNull() ?: return null

        val cal = Calendar.getInstance()
        cal.time = this.transactDate
        // Shift by 8 hours before applying the time of day
        cal.add(Calendar.HOUR_OF_DAY, 8)
        // The shift can move the calendar day: a date holding 18:00 becomes 02:00 the next day,
        // and only then are hour, minute and second replaced, so "09:15:00" lands on that next
        // day. Milliseconds stay as they were.
        cal.set(Calendar.HOUR_OF_DAY, hour)
        cal.set(Calendar.MINUTE, min)
        cal.set(Calendar.SECOND, sec)

        return cal.time
    }

    fun getRef(): String
    {
        // Each part that has no date prints "-"; the time is 12-hour with a lowercased marker, for
        // example "02:30pm".
        return "Ref: " + this.receiptNo + ", " + (this.getTransactionDate()?.toString("d MMM yyyy") ?: "-") + ", " + (this.getTransactionDate()?.toString("hh:mma")?.lowercase() ?: "-")
    }
}
