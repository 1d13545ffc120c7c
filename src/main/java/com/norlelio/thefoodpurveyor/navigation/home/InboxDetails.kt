/*
 * Defines the inbox details route and a pattern route whose one braced placeholder, named from
 * InboxDetailsArgs, carries an inbox id.
 */
package com.norlelio.thefoodpurveyor.navigation.home

import com.norlelio.thefoodpurveyor.navigation.Destination
import com.norlelio.thefoodpurveyor.navigation.getNameLowerCase

object InboxDetails: Destination {
    override val route = "inbox_details"
    val dataClassText = InboxDetailsArgs::class.getNameLowerCase()
    val routeWithArgs = "$route/{$dataClassText}"

    data class InboxDetailsArgs(val inboxId: String)
}
