/*
 * Holds a mutable list of event content items in one kotlinx-serializable wrapper, so the list can
 * be sorted in place by priority, then title.
 */
package com.norlelio.thefoodpurveyor.manager_cms

import kotlinx.serialization.Serializable

@Serializable
data class EventContentItems(
	val contentItems:MutableList<EventContentType>
)
