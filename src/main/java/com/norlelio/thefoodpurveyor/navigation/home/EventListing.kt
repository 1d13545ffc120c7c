/*
 * Defines the event listing route and a pattern route whose single braced placeholder, named from
 * EventListingArgs, carries eventContentTypeId.
 */
package com.norlelio.thefoodpurveyor.navigation.home

import com.norlelio.thefoodpurveyor.navigation.Destination
import com.norlelio.thefoodpurveyor.navigation.getNameLowerCase

object EventListing: Destination {
    override val route = "event_listing"
    val dataClassText = EventListingArgs::class.getNameLowerCase()
    val routeWithArgs = "$route/{$dataClassText}"

    data class EventListingArgs(val eventContentTypeId: String)
}
