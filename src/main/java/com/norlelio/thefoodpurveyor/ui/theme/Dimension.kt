/*
 * Shared spacing scale of four steps, each twice the one before: 5, 10, 20, 40 dp.
 */
package com.norlelio.thefoodpurveyor.ui.theme

import androidx.compose.ui.unit.dp

val defaultDimensions = Dimensions(
    extraSmall = 5.dp,
    small = 10.dp,
    medium = 20.dp,
    large = 40.dp
)
