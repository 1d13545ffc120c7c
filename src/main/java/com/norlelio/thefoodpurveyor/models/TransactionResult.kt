/*
 * Moshi maps the capitalized JSON keys onto these properties; the count and the transaction list
 * can be null.
 */
package com.norlelio.thefoodpurveyor.models

import com.squareup.moshi.Json

data class TransactionResult(
    @Json(name="TotalTransactionCounts")var totalTransactionCounts:Int?,
    @Json(name="TransactionLists")var transactionLists: List<Transaction>?,
    var ReturnStatus: Int,
    var ReturnMessage: String
)
