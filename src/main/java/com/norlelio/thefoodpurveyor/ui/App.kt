package com.norlelio.thefoodpurveyor.ui

import androidx.compose.runtime.Composable
import com.norlelio.thefoodpurveyor.Main
import com.norlelio.thefoodpurveyor.ui.theme.TheFoodPurveyorTheme

/**
 * The activity's content: the app's theme around Main. MainActivity imports it by name, as the
 * Application class App shares its package.
 */
@Composable
fun App() {
    TheFoodPurveyorTheme {
        Main()
    }
}
