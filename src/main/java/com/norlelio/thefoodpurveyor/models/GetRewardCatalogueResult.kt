/*
 * Wraps a nullable GetRewardCatalogueInfo under a single data field.
 */
package com.norlelio.thefoodpurveyor.models

data class GetRewardCatalogueResult (
    var data: GetRewardCatalogueInfo?
)
