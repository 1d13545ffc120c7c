/*
 * A Material (not Material 3) divider with thickness fixed at 1 dp; callers may change only the
 * modifier and the colour, which defaults to the theme's light grey.
 */
package com.norlelio.thefoodpurveyor.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.norlelio.thefoodpurveyor.ui.theme.lightGrey

@Composable
fun Divider(
    modifier: Modifier = Modifier,
    color: Color = lightGrey
) {
    androidx.compose.material.Divider(
        modifier = modifier,
        color = color,
        thickness = 1.dp
    )
}
