/*
 * Holds one mutable name, read by Moshi from JSON key "Name".
 */
package com.norlelio.thefoodpurveyor.models

import com.squareup.moshi.Json
import kotlinx.serialization.Serializable

@Serializable
data class Mailing(@Json(name = "Name") var name: String)
