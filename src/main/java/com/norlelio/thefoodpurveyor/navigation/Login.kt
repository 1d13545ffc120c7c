/*
 * A singleton destination whose route "login" names the login graph, which is also nested inside
 * the other tabs.
 */
package com.norlelio.thefoodpurveyor.navigation

object Login : Destination {
    override val route = "login"
}
