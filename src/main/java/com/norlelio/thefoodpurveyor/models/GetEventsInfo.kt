/*
 * Wraps a list of events; the list itself may be null.
 */
package com.norlelio.thefoodpurveyor.models

data class GetEventsInfo(
    var event: List<Event>?
)
