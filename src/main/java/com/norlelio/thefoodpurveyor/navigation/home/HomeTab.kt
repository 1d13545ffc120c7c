/*
 * Names the home tab destination by the fixed route "home_tab", with no arguments.
 */
package com.norlelio.thefoodpurveyor.navigation.home

import com.norlelio.thefoodpurveyor.navigation.Destination

object HomeTab: Destination {
    override val route = "home_tab"
}
