/*
 * Logging helpers for errors, plus a top-level form of the Throwable extension parseError.
 */
package com.norlelio.thefoodpurveyor.tools

import android.util.Log
import com.norlelio.thefoodpurveyor.models.Outcome

/**
 * This JVM name keeps the extension apart from the top-level logError, which would otherwise
 * compile to the same static signature.
 */
@JvmName("logThrowable")
fun Throwable.logError(functionName: String) {
    Log.e(functionName, localizedMessage, this)
}

fun logError(error: Throwable, function: String) = error.logError(function)

fun logOnFailure(error: Throwable) {
    Log.d("onFailure", error.localizedMessage ?: "")
}

fun parseError(error: Throwable): Outcome.Failure = error.parseError()
