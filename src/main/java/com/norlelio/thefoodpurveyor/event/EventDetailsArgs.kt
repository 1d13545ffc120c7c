/*
 * Wraps one event identifier string in a value compared by content.
 */
package com.norlelio.thefoodpurveyor.event

data class EventDetailsArgs(val eventId: String)
