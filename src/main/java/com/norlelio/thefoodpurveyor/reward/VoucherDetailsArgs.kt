/*
 * Holds one voucher identifier string; copy() and equality come from the data class.
 */
package com.norlelio.thefoodpurveyor.reward

data class VoucherDetailsArgs(
    val voucherId: String
)
