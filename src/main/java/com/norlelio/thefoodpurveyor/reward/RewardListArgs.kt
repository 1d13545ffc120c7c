/*
 * Holds one reward content type id string; data class equality compares only this value.
 */
package com.norlelio.thefoodpurveyor.reward

data class RewardListArgs(
    val rewardContentTypeId: String
)
