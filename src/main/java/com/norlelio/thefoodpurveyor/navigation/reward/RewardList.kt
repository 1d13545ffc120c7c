/*
 * Declares the reward_list destination and an args type that carries one rewardContentTypeId
 * string.
 */
package com.norlelio.thefoodpurveyor.navigation.reward

import com.norlelio.thefoodpurveyor.navigation.Destination
import com.norlelio.thefoodpurveyor.navigation.getNameLowerCase

object RewardList: Destination{
    override val route: String = "reward_list"

    data class RewardListArgs(val rewardContentTypeId: String)

    val dataClassText = RewardListArgs::class.getNameLowerCase()

    /**
     * Appends a slash and the braced args-class text, which gives reward_list/{text}.
     */
    val routeWithArgs: String = "$route/{$dataClassText}"
}
