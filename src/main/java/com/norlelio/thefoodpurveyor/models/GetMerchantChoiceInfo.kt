/*
 * Wraps a list of merchants' choice entries; the list may be null.
 */
package com.norlelio.thefoodpurveyor.models

data class GetMerchantChoiceInfo(
    var merchantsChoice: List<MerchantChoice>?
)
