/*
 * Serializes a list of EventContentType items under the property name contentItems.
 */
package com.norlelio.thefoodpurveyor.manager_cms

import kotlinx.serialization.Serializable

@Serializable
data class EventRedirectContentItems(
    val contentItems: List<EventContentType>
)
