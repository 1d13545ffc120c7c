package com.norlelio.thefoodpurveyor.tools

import java.text.NumberFormat
import java.util.Locale

/** Points and amounts with thousand separators, e.g. 12,345. */
@JvmField
val numberFormat: NumberFormat = NumberFormat.getNumberInstance(Locale.US)

fun getNumberFormat(): NumberFormat = numberFormat
