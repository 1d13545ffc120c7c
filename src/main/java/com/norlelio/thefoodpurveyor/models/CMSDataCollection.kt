/*
 * Bundles six optional lists, where rewards and deals share the Voucher type and each list
 * defaults to null when unset.
 */
package com.norlelio.thefoodpurveyor.models

data class CMSDataCollection(
    var rewards: List<Voucher>? = null,
    var deals: List<Voucher>? = null,
    var outlets: List<Outlet>? = null,
    var events: List<Event>? = null,
    var merchantChoice: List<MerchantChoice>? = null,
    var rewardCatalogues: List<RewardCatalogue>? = null
)
