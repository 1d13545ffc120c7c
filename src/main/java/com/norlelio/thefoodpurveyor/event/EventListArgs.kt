/*
 * Wraps one event content type identifier; the data class supplies equality and copy.
 */
package com.norlelio.thefoodpurveyor.event

data class EventListArgs(val eventContentTypeId: String)
