/*
 * Holds colors that sit outside Material's ColorScheme; Theme.kt provides them through
 * LocalExtendedColors, and callers read them via TheFoodPurveyorTheme.colors.
 */
package com.norlelio.thefoodpurveyor.ui.theme

import androidx.compose.ui.graphics.Color

data class ExtendedColorScheme(
    val mainBlack: Color,
    val darkGrey: Color,
    val lightGrey: Color,
    val white: Color
)
