/*
 * Wraps a list of deals; the list itself may be null.
 */
package com.norlelio.thefoodpurveyor.models

data class GetDealsInfo(
    var deal: List<Deal>?
)
