/*
 * Kinds of banner target, chosen from the first redirect item's type.
 */
package com.norlelio.thefoodpurveyor.manager_cms

enum class RewardBannerType{
    REWARD,
    REWARD_LISTING
}
