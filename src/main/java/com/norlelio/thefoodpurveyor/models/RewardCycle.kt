package com.norlelio.thefoodpurveyor.models

import com.squareup.moshi.Json
import java.util.Date

data class RewardCycle (
    @Json(name="PointsType")
    var pointsType: String,
    @Json(name="PointsBALValue")
    var pointsBALValue: Float,
    @Json(name="PointsExpiringDate")
    var pointsExpiringDate: Date?,
    @Json(name="CycEndDate")
    var cycEndDate: Date?
    ) {

        // Fixed at construction; later changes to pointsBALValue do not update it
        val points : Int = pointsBALValue.toInt()
}
