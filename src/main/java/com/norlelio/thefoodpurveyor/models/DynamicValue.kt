/*
 * Pairs a name with a string value; Moshi reads them from the Name and ColValue keys, while
 * kotlinx serialization uses the property names.
 */
package com.norlelio.thefoodpurveyor.models

import com.squareup.moshi.Json
import kotlinx.serialization.Serializable

@Serializable
data class DynamicValue(
    @Json(name = "Name")
    var name: String,
    @Json(name = "ColValue")
    var value: String,
)
