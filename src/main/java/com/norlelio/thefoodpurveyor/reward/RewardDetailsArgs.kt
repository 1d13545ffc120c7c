/*
 * Holds one reward identifier string in an immutable data class; instances with equal ids compare
 * equal.
 */
package com.norlelio.thefoodpurveyor.reward

data class RewardDetailsArgs(
    val rewardId: String
)
