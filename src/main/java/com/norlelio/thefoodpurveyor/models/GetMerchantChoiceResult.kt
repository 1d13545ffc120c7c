/*
 * Wraps a nullable GetMerchantChoiceInfo under a single data field.
 */
package com.norlelio.thefoodpurveyor.models

data class GetMerchantChoiceResult (
    var data: GetMerchantChoiceInfo?
)
