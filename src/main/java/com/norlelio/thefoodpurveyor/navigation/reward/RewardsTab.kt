/*
 * Names the rewards_tab destination with a fixed route and no arguments.
 */
package com.norlelio.thefoodpurveyor.navigation.reward

import com.norlelio.thefoodpurveyor.navigation.Destination

object RewardsTab: Destination{
    override val route: String = "rewards_tab"
}
