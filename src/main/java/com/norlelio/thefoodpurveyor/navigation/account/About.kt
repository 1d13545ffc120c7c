/*
 * Names the about screen by the fixed route "about", which takes no arguments.
 */
package com.norlelio.thefoodpurveyor.navigation.account

import com.norlelio.thefoodpurveyor.navigation.Destination

object About: Destination {
    override val route = "about"
}
