/*
 * Wraps a loyalty card's point balance and reward cycles, and turns them into formatted display
 * text. The expiring points and their date come from the first grace cycle and are worked out
 * once, at construction.
 */
package com.norlelio.thefoodpurveyor.manager_srm

import com.norlelio.thefoodpurveyor.tools.getNumberFormat
import com.norlelio.thefoodpurveyor.tools.toString
import java.util.Calendar

data class Card(
    val cardNo: String,
    val printedName: String,
    val totalPointsBAL: String,
    var rewardCycleLists: List<RewardCycle>?
){
    /**
     * Set only in init, so later changes to rewardCycleLists do not update these three fields.
     */
    private val pointsStatus: RewardCycle?
    private val expiringPoints: Int
    private val expiringDate: String

    init {
        // Only the first cycle whose type is "Grace" counts; a null or empty list gives null here.
        pointsStatus = getExpiringGracePoint()?.firstOrNull()
        expiringPoints = pointsStatus?.pointsBALValue?.toInt() ?: 0
        // Without a grace point expiry date, fall back to the last day of the current month
        expiringDate = pointsStatus?.pointsExpiringDate?.let {
            it.toString("d MMM yyyy")
        } ?: Calendar.getInstance().let {
            // Moves to the month's last day, for example the 30th in a 30-day month.
            it[Calendar.DAY_OF_MONTH] = it.getActualMaximum(Calendar.DAY_OF_MONTH)
            it.time.toString("d MMM yyyy")
        }
    }

    /**
     * A blank or non-numeric balance is shown as zero.
     */
    fun getTotalPointsBALText(): String = getNumberFormat().format(totalPointsBAL.toFloatOrNull() ?: 0f)

    private fun getExpiringGracePoint() = rewardCycleLists?.filter { it.pointsType == "Grace" }

    fun getExpiringPointsText() = "${getNumberFormat().format(expiringPoints)} pts expiring\nby ${expiringDate}"

    fun getExpiringPointsTextSingleLine() = "${getNumberFormat().format(expiringPoints)} pts expiring by ${expiringDate}"
}
