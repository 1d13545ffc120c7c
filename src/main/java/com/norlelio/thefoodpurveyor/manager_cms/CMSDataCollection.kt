/*
 * Holds eight optional, mutable lists of event, reward and outlet records, with their banners and
 * content types, as one serializable bundle.
 */
package com.norlelio.thefoodpurveyor.manager_cms

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so kotlinx.serialization treats each as optional: a key absent
 * from the input decodes to null instead of failing.
 */
@Serializable
data class CMSDataCollection(
    var events: List<Event>? = null,
    var eventBanners: List<EventBanner>? = null,
    var eventContentTypes: List<EventContentType>? = null,
    var rewards: List<Reward>? = null,
    var rewardBanners: List<RewardBanner>? = null,
    var rewardContentTypes: List<RewardContentType>? = null,
    var outlets: List<Outlet>? = null,
    var outletContentTypes: List<OutletContentType>? = null
)
