/*
 * A singleton destination whose route "rewards" names the nested rewards navigation graph.
 */
package com.norlelio.thefoodpurveyor.navigation

object Rewards : Destination {
    override val route = "rewards"
}
