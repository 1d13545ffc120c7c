/*
 * Holds a nullable list of RewardCatalogue entries under rewardCatalogueType.
 */
package com.norlelio.thefoodpurveyor.models

data class GetRewardCatalogueInfo (
     var rewardCatalogueType: List<RewardCatalogue>?
)
