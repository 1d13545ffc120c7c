/*
 * A singleton destination whose route "home" is the NavHost's start destination.
 */
package com.norlelio.thefoodpurveyor.navigation

object Home : Destination {
    override val route = "home"
}
