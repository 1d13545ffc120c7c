/*
 * Carries a transfer's trace ID with a status and a message; only ExceptionMessage is nullable.
 */
package com.norlelio.thefoodpurveyor.models

import com.squareup.moshi.Json

data class TransferResult(
    @Json(name="TraceID") var traceID: String,
    var ReturnStatus: Int,
    var ReturnMessage: String,
    var ExceptionMessage: String?
)
