/*
 * Wraps content in the app theme: the Material light color scheme, shapes and typography, plus an
 * extended color scheme carried by a composition local. TheFoodPurveyorTheme provides the real
 * colors to LocalExtendedColors before it enters MaterialTheme, so anything inside content can
 * read both.
 */
package com.norlelio.thefoodpurveyor.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Only three roles are set here; every other role keeps the lightColorScheme defaults.
 */
private val LightColorScheme = lightColorScheme(
    primary = plum,
    secondary = Grape,
    background = white
)

/**
 * The default uses Color.Unspecified, so a read outside TheFoodPurveyorTheme returns unspecified
 * colors rather than failing.
 */
val LocalExtendedColors = staticCompositionLocalOf {
    ExtendedColorScheme(
        mainBlack = Color.Unspecified,
        darkGrey = Color.Unspecified,
        lightGrey = Color.Unspecified,
        white = Color.Unspecified
    )
}

@Composable
fun TheFoodPurveyorTheme(content: @Composable () -> Unit) {

    val colorScheme = ExtendedColorScheme(
        mainBlack = mainBlack,
        darkGrey = darkGrey,
        lightGrey = lightGrey,
        white = white
    )

    CompositionLocalProvider(
        LocalExtendedColors provides colorScheme
    ) {
        MaterialTheme(
            colorScheme = LightColorScheme,
            shapes = shapes,
            typography = typography,
            content = content
        )
    }
}
