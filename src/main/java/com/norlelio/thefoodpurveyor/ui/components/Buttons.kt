/*
 * Defines two themed, full-width Material buttons and a preview that shows both. Button1 is a
 * filled button with an uppercased label, and Button2 is a flat white button with a border. Each
 * one disables itself while loading, or when its isPrimary or isSelected flag is false. While
 * loading, each button replaces its label with a small spinner.
 */
package com.norlelio.thefoodpurveyor.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.norlelio.thefoodpurveyor.ui.theme.button1
import com.norlelio.thefoodpurveyor.ui.theme.button2
import com.norlelio.thefoodpurveyor.ui.theme.darkGrey
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.lightGrey
import com.norlelio.thefoodpurveyor.ui.theme.plum
import com.norlelio.thefoodpurveyor.ui.theme.shapes
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.white

import java.util.Locale

@Composable
fun Button1(
    onClick: () -> Unit,
    label: String,
    isPrimary: Boolean = true,
    isLoading: Boolean = false,
    modifier: Modifier = Modifier
) {
    val shape = shapes.medium
    // Vertical padding is the theme's small dimension plus 3dp, and horizontal padding is its
    // medium one; Button2 uses the same values so both buttons match in height.
    val buttonPadding = PaddingValues(horizontal = defaultDimensions.medium, vertical = defaultDimensions.small + 3.dp)
    val buttonColors = ButtonDefaults.buttonColors(
        backgroundColor = plum,
        disabledBackgroundColor = lightGrey,
        disabledContentColor = darkGrey
    )

    // The caller's modifier is chained after fillMaxWidth and clip, so the button's own sizing and
    // shape are always applied first.
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape = shape)
            .composed { modifier },
        enabled = isPrimary && !isLoading,
        colors = buttonColors,
        contentPadding = buttonPadding
    ) {

        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {

            // While loading, the label is not drawn at all; a 17dp box holds the white spinner, so
            // the content is only as wide as that box.
            if (isLoading) {
                Box(
                    Modifier
                        .size(17.dp)
                        .padding(end = 0.dp),
                    contentAlignment = Alignment.TopStart
                ){
                    CircularProgressIndicator(
                        color = white,
                        strokeWidth = 2.dp
                    )
                }
            } else {
                // Locale.ROOT makes the uppercase result independent of the device locale; for
                // example, a Turkish locale would otherwise map i to a dotted capital.
                CustomText(
                    text = label.uppercase(Locale.ROOT),
                    style = typography.button1,
                    color = if (isPrimary) white else darkGrey
                )
            }

        }

    }

}

@Composable
fun Button2(
    onClick: () -> Unit,
    label: String,
    style: TextStyle = typography.button2,
    isSelected: Boolean = true,
    isLoading: Boolean = false,
    modifier: Modifier = Modifier
) {
    val buttonPadding = PaddingValues(horizontal = defaultDimensions.medium, vertical = defaultDimensions.small + 3.dp)
    val buttonColors = ButtonDefaults.buttonColors(
        backgroundColor = white,
        disabledBackgroundColor = white,
        disabledContentColor = darkGrey
    )
    // Elevation is zero in every state, so the button has no shadow and only the border outlines
    // it.
    val elevation = ButtonDefaults.elevation(
        defaultElevation = 0.dp,
        pressedElevation = 0.dp,
        disabledElevation = 0.dp
    )
    // The border is plum when selected and lightGrey otherwise, matching the text color chosen
    // below.
    val border = BorderStroke(1.dp, if (isSelected) plum else lightGrey)

    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .composed { modifier },
        enabled = isSelected && !isLoading,
        elevation = elevation,
        border = border,
        colors = buttonColors,
        contentPadding = buttonPadding
    ) {
        Row(verticalAlignment = Alignment.CenterVertically)

        {

            if (isLoading) {
                Box(
                    Modifier
                        .size(17.dp)
                        .padding(end = 0.dp),
                    contentAlignment = Alignment.TopStart
                ){
                    CircularProgressIndicator(
                        color = plum,
                        strokeWidth = 2.dp
                    )
                }

            } else {
                // Unlike Button1, the label keeps its case, and the caller can replace the text
                // style.
                CustomText(
                    text = label,
                    style = style,
                    color = if (isSelected) plum else darkGrey
                )

            }

        }

    }

}

@Composable
@Preview(
    showBackground = true
)
/**
 * Both buttons get a no-op click handler and otherwise use their default flags, so each one
 * renders enabled and not loading.
 */
fun PreviewPrimaryButton() {
    Button1({}, "BUTTON TEXT")
    Button2({}, "BUTTON TEXT")
}
