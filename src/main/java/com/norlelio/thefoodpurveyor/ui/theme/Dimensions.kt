/*
 * Holds four named Dp spacing sizes; as a plain class, instances compare by identity.
 */
package com.norlelio.thefoodpurveyor.ui.theme

import androidx.compose.ui.unit.Dp

class Dimensions(
    val extraSmall: Dp,
    val small: Dp,
    val medium: Dp,
    val large: Dp
)
