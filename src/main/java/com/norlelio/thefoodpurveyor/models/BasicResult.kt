/*
 * Bare status code and message pair, the same two fields AddCardResult carries.
 */
package com.norlelio.thefoodpurveyor.models

data class BasicResult(
    var ReturnStatus: Int,
    var ReturnMessage: String
)
