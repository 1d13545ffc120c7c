/*
 * Models an operation result as Success with an optional message, or Failure with optional title,
 * message and codes.
 */
package com.norlelio.thefoodpurveyor.models

sealed class Outcome {
    /**
     * These flags are computed by type checks, not stored, so they always match the subtype.
     */
    val isSuccess: Boolean
        get() = this is Success
    val isFailure: Boolean
        get() = this is Failure

    data class Success(
        val message: String? = null
    ): Outcome()

    data class Failure(
        val title: String? = null,
        val message: String? = null,
        val responseCode: Int? = null,
        val errorCode: Int? = null
    ): Outcome()
}
