/*
 * Fixed ARGB color constants that Theme.kt feeds into the Material light scheme and the extended
 * color scheme.
 */
package com.norlelio.thefoodpurveyor.ui.theme

import androidx.compose.ui.graphics.Color

val plum = Color(0xFFB33E96)
val plumLight = Color(0xFFF8ECF5)
val Grape = Color(0xFF5C2D91)
val GrapeLight = Color(0xFFF2ECF8)
val mainBlack = Color(0xFF232323)
val darkGrey = Color(0xFFA4A4A4)
val lightGrey = Color(0xFFE4E4E4)
val white = Color(0xFFFFFFFF)
