/*
 * Names the store search screen by the fixed route "store_search", with no arguments.
 */
package com.norlelio.thefoodpurveyor.navigation.home

import com.norlelio.thefoodpurveyor.navigation.Destination

object StoreSearch: Destination {
    override val route = "store_search"
}
