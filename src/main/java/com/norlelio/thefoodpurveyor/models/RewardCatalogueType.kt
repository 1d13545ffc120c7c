/*
 * Wraps the content items whose first id Reward reads as its catalogueId.
 */
package com.norlelio.thefoodpurveyor.models

data class RewardCatalogueType(
    var contentItems: List<ContentItemWithId>
)
