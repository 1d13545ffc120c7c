/*
 * Names the store list screen by the fixed route "store_listing", with no arguments.
 */
package com.norlelio.thefoodpurveyor.navigation.home

import com.norlelio.thefoodpurveyor.navigation.Destination

object StoreListing: Destination {
    override val route = "store_listing"
}
