/*
 * Names the bites_all_star destination with a fixed route and no arguments.
 */
package com.norlelio.thefoodpurveyor.navigation.reward

import com.norlelio.thefoodpurveyor.navigation.Destination

object BitesAllStar: Destination{
    override val route: String = "bites_all_star"
}
