/*
 * Kinds of redirect that getBannerType maps CMS type strings onto.
 */
package com.norlelio.thefoodpurveyor.manager_cms

enum class EventBannerType {
    EVENT,
    EVENT_LISTING,
    REWARD,
    REWARD_LISTING
}
