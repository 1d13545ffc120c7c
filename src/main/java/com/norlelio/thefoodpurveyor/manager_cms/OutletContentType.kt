/*
 * Describes one outlet content entry: its identifier, display title and optional sort priority
 * text.
 */
package com.norlelio.thefoodpurveyor.manager_cms

import com.squareup.moshi.Json
import kotlinx.serialization.Serializable

@Serializable
data class OutletContentType(
    @Json(name = "contentItemId") val id: String,
    @Json(name = "displayText") val title: String,
    val sortPriority: String?
)
