/*
 * Holds a nullable list of Outlet values, where null is distinct from an empty list.
 */
package com.norlelio.thefoodpurveyor.models

data class VoucherOutlets(
    var contentItems: List<Outlet>?
)
