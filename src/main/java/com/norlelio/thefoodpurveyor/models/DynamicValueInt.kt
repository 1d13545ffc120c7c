/*
 * The same Name and ColValue pair as DynamicValue, but with an integer value, mapped for Moshi
 * only.
 */
package com.norlelio.thefoodpurveyor.models

import com.squareup.moshi.Json

data class DynamicValueInt(
    @Json(name = "Name")
    var name: String,
    @Json(name = "ColValue")
    var value: Int,
)
