/*
 * Names the inbox list screen by the fixed route "inbox_listing", with no arguments.
 */
package com.norlelio.thefoodpurveyor.navigation.home

import com.norlelio.thefoodpurveyor.navigation.Destination

object InboxListing: Destination {
    override val route = "inbox_listing"
}
