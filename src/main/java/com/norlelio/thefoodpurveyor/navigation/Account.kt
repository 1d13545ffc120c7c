/*
 * A singleton destination whose route "account" names the nested account navigation graph.
 */
package com.norlelio.thefoodpurveyor.navigation

object Account : Destination {
    override val route = "account"
}
