/*
 * Holds a nullable list of Reward entries under the reward property.
 */
package com.norlelio.thefoodpurveyor.models

data class GetRewardsInfo (
    var reward: List<Reward>?
)
