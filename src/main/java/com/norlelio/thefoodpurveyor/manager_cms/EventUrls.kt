/*
 * Serializes a list of strings under the property name urls.
 */
package com.norlelio.thefoodpurveyor.manager_cms

import kotlinx.serialization.Serializable

@Serializable
data class EventUrls(
    val urls: List<String>
)
