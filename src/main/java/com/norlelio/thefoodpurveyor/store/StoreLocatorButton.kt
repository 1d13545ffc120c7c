/*
 * Draws a full-width, plum-coloured banner with two lines of white text and a pin icon, and calls
 * the caller's callback when tapped. It holds no state of its own, so the caller decides what a
 * tap does.
 */
package com.norlelio.thefoodpurveyor.store

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource

import com.norlelio.thefoodpurveyor.R
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.theme.body1Bold
import com.norlelio.thefoodpurveyor.ui.theme.body2
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.plum
import com.norlelio.thefoodpurveyor.ui.theme.shapes
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.white

@Composable
fun StoreLocatorButton(onClickStoreLocator: () -> Unit) {
    Box(
        modifier = Modifier.padding(horizontal = defaultDimensions.medium),
        contentAlignment = Alignment.Center
    ) {
        // Modifier order matters: clip comes before background so the fill takes the small shape's
        // corners, and clickable comes before the vertical padding so taps on the padded area also
        // register and the ripple stays inside the clipped shape.
        Row(
            modifier = Modifier.fillMaxWidth().clip(shapes.small).background(plum)
                .clickable { onClickStoreLocator() }.padding(
                    vertical = defaultDimensions.medium
                ),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Title and subtitle stack in a column, centred against each other.
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                CustomText("Store locator", style = typography.body1Bold, color = white)
                CustomText(text = "Find all of our stores", style = typography.body2, color = white)
            }
            // The gap between the text and the icon is the small and extraSmall dimensions added
            // together.
            Spacer(Modifier.width(defaultDimensions.small + defaultDimensions.extraSmall))
            // The content description is what accessibility services read for the icon.
            Image(
                painter = painterResource(id = R.drawable.ic_location_pin),
                contentDescription = "Location Pin"
            )
        }
    }
}
