package com.norlelio.thefoodpurveyor.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * The leading FF is the alpha byte, so every color here is fully opaque.
 */
val Plum = Color(0xFFB33E96)
val PlumLight = Color(0xFFF8ECF5)
val Grape = Color(0xFF5C2D91)
val GrapeLight = Color(0xFFF2ECF8)
val MainBlack = Color(0xFF232323)
val DarkGrey = Color(0xFFA4A4A4)
val LightGrey = Color(0xFFE4E4E4)
val White = Color(0xFFFFFFFF)
