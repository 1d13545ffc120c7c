/*
 * Name-value pair serializable by kotlinx, with Moshi reading value from colValue.
 */
package com.norlelio.thefoodpurveyor.manager_srm

import com.squareup.moshi.Json
import kotlinx.serialization.Serializable

@Serializable
data class DynamicValue(
    val name: String,
    @Json(name = "colValue")
    var value: String,
)
