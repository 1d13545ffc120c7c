/*
 * Holds one feedback entry: its type, time, chosen outlet and comment.
 */
package com.norlelio.thefoodpurveyor.models

import java.util.Date

data class Feedback(
    val type: String,
    val timestamp: Date,
    val selectedOutlet: String,
    val comment: String
)
