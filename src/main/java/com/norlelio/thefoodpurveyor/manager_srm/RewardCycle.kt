/*
 * Holds a points type, a float balance and two optional dates.
 */
package com.norlelio.thefoodpurveyor.manager_srm

import java.util.Date

data class RewardCycle(
    var pointsType: String,
    var pointsBALValue: Float,
    var pointsExpiringDate: Date?,
    var cycEndDate: Date?
)
