/*
 * Material corner shapes with radii of 4, 8 and 12 dp, which Theme.kt passes into MaterialTheme.
 */
package com.norlelio.thefoodpurveyor.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

val shapes = androidx.compose.material3.Shapes(
    small = RoundedCornerShape(4.dp),
    medium = RoundedCornerShape(8.dp),
    large = RoundedCornerShape(12.dp)
)
