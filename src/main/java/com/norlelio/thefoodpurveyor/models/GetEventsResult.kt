/*
 * Outer wrapper whose data field holds the events wrapper, possibly null.
 */
package com.norlelio.thefoodpurveyor.models

data class GetEventsResult(
    var data: GetEventsInfo?
)
