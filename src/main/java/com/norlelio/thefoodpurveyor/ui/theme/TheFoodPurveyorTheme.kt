package com.norlelio.thefoodpurveyor.ui.theme

import androidx.compose.runtime.Composable

/**
 * Access [ExtendedColorScheme] from [TheFoodPurveyorTheme.colors].
 * ex. MaterialTheme.colors return [ColorScheme]
 */
object TheFoodPurveyorTheme {
    /**
     * Read outside TheFoodPurveyorTheme, this yields the Color.Unspecified defaults.
     */
    val colors: ExtendedColorScheme
        @Composable
        get() = LocalExtendedColors.current
}
