/*
 * Defines the event details route and a pattern route whose one braced placeholder, named from
 * EventDetailsArgs, carries an event id.
 */
package com.norlelio.thefoodpurveyor.navigation.home

import com.norlelio.thefoodpurveyor.navigation.Destination
import com.norlelio.thefoodpurveyor.navigation.getNameLowerCase

object EventDetails: Destination {
    override val route = "event_details"
    val dataClassText = EventDetailsArgs::class.getNameLowerCase()
    val routeWithArgs = "$route/{$dataClassText}"

    data class EventDetailsArgs(val eventId: String)
}
