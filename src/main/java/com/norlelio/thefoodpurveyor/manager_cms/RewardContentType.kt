/*
 * Models one reward content item read from JSON, with every field a nullable string.
 */
package com.norlelio.thefoodpurveyor.manager_cms

import com.squareup.moshi.Json
import kotlinx.serialization.Serializable

@Serializable
data class RewardContentType(
    @Json(name = "contentItemId") val id: String?,
    @Json(name = "catalogueName") val title: String?,
    val displayText: String?,
    @Json(name = "contentType") val type: String?,
    val sortPriority: String?
)
