/*
 * Wraps a nullable GetRewardsInfo under a single data field.
 */
package com.norlelio.thefoodpurveyor.models

data class GetRewardsResult (
  var data: GetRewardsInfo?

)
