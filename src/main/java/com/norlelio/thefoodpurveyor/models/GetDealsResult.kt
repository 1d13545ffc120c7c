/*
 * Outer wrapper whose data field holds the deals wrapper, possibly null.
 */
package com.norlelio.thefoodpurveyor.models

data class GetDealsResult(
    var data: GetDealsInfo?
)
