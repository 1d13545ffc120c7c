/*
 * A singleton destination whose route "shop" names the single-screen shop graph.
 */
package com.norlelio.thefoodpurveyor.navigation

object Shop : Destination {
    override val route = "shop"
}
