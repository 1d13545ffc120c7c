/*
 * Declares the reward_details destination and an args type that carries one rewardId string.
 */
package com.norlelio.thefoodpurveyor.navigation.reward

import com.norlelio.thefoodpurveyor.navigation.Destination
import com.norlelio.thefoodpurveyor.navigation.getNameLowerCase

object RewardDetails: Destination{
    override val route: String = "reward_details"

    data class RewardDetailsArgs(val rewardId: String)

    val dataClassText = RewardDetailsArgs::class.getNameLowerCase()

    /**
     * Appends a slash and the braced args-class text, which gives reward_details/{text}.
     */
    val routeWithArgs: String = "$route/{$dataClassText}"
}
