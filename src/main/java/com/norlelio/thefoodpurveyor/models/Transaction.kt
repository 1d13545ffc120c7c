/*
 * Maps a transaction record via Moshi and, at construction, builds a signed points label and a
 * receipt reference line. It also offers a display name for the type and a date with the time
 * string added to it. Related sales transactions nest as a list of the same type.
 */
package com.norlelio.thefoodpurveyor.models

import com.norlelio.thefoodpurveyor.tools.getNumberFormat
import com.norlelio.thefoodpurveyor.tools.toString
import com.squareup.moshi.Json
import java.util.Calendar
import java.util.Date

data class Transaction(
    @Json(name = "AutoID") var autoID: Int,
    @Json(name = "TransactDate") var transactDate: Date?,
    @Json(name = "TransactTime") var transactTime: String?,
    @Json(name = "TransactType") var transactType: String,
    @Json(name = "ReceiptNo") var receiptNo: String,
    @Json(name = "Points") var points: Float,
    @Json(name = "NettSpent") var nettSpend: Float,
    @Json(name = "SalesRelatedTransactionList") var salesRelatedTransactionList: List<Transaction>?
) {
    val formattedPoints: String
    val ref: String

    /**
     * Both labels are set once here, so later changes to points, receiptNo, transactDate or
     * transactTime do not update them.
     */
    init {
        // Only positive values get a "+"; zero and negative values show whatever the formatter
        // prints.
        formattedPoints = if (points > 0) {
            "+" + getNumberFormat().format(points) + " pts"
        } else {
            getNumberFormat().format(points) + " pts"
        }

        // Uses "-" when the combined date is null.
        ref = "Ref: $receiptNo, ${transactionDate?.toString("d MMM yyyy hh:mma") ?: "-"}"
    }

    val transactionType: String
        get() = when (transactType) {
            "VOUCHER ISSUANCE WITH POINTS" -> "Rewards Redemption"
            "PLUS ADJUSTMENT", "SALES" -> "Points Collected"
            "MINUS ADJUSTMENT" -> "Points Deducted"
            "ADDITIONAL REWARDS" -> "Additional Reward"
            else -> transactType
        }

    // Combines the date with the "hours:minutes:seconds" time string
    val transactionDate: Date?
        get() {
            // Returns null if the date or time is missing or any field fails to parse.
            val date = transactDate ?: return null

            val time = transactTime ?: return null
            val parts = time.split(":")
            val hours = parts[0].toIntOrNull() ?: return null
            val mins = parts[1].toIntOrNull() ?: return null
            val secs = parts[2].toIntOrNull() ?: return null

            // The time is added to the date's own time, not set, so "13:05:00" adds 13 hours and 5
            // minutes.
            val calendar = Calendar.getInstance()
            calendar.time = date
            calendar.add(Calendar.HOUR_OF_DAY, hours)
            calendar.add(Calendar.MINUTE, mins)
            calendar.add(Calendar.SECOND, secs)

            return calendar.time
        }
}
