/*
 * Draws a labelled, read-only field that shows the current value next to a down-notch icon and
 * reports taps to the caller, which decides whether the dropdown is open. The label sits above a
 * bordered box. The box's modifier switches on expanded: while open it gets a light grey fill and
 * no click handler, and while closed it is clickable, with a red border when isError is true. A
 * tap clears focus and then calls onClickDropdown.
 */
package com.norlelio.thefoodpurveyor.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.norlelio.thefoodpurveyor.R
import com.norlelio.thefoodpurveyor.ui.theme.darkGrey
import com.norlelio.thefoodpurveyor.ui.theme.lightGrey
import com.norlelio.thefoodpurveyor.ui.theme.body2
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.shapes
import com.norlelio.thefoodpurveyor.ui.theme.typography

/**
 * Stateless: expanded and isError only change how the field looks and whether it can be clicked.
 * Nothing here sets expanded, so the caller must change it, usually inside onClickDropdown, for
 * the field to switch state.
 */
@Composable
fun DropdownField(
    label: String,
    value: String,
    expanded: Boolean = false,
    isError: Boolean = false,
    onClickDropdown: () -> Unit,
) {
    // Read during composition so the click lambda below can clear whichever element currently
    // holds focus.
    val focusManager = LocalFocusManager.current
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        CustomText(
            text = label,
            style = typography.body2,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(modifier = Modifier.height(defaultDimensions.extraSmall))
        Box(
            modifier = if (expanded) {
                Modifier
                    .fillMaxWidth()
                    .border(
                        width = 1.dp,
                        color = lightGrey,
                        shape = shapes.small
                    )
                    .background(lightGrey)
            } else {
                Modifier
                    .fillMaxWidth()
                    .border(
                        width = 1.dp,
                        color = if (isError) Color.Red else lightGrey,
                        shape = shapes.small
                    )
                    .clickable {
                        // Focus is cleared before the callback, so any focused input gives it up
                        // before the caller reacts to the tap.
                        focusManager.clearFocus()
                        onClickDropdown()
                    }
            },
            contentAlignment = Alignment.TopStart
        ) {
            // Vertical padding is small + extraSmall / 1.5. With small = 10.dp and extraSmall =
            // 5.dp, that gives about 13.3.dp vertically and 15.dp horizontally.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = defaultDimensions.small + defaultDimensions.extraSmall,
                        vertical = defaultDimensions.small + defaultDimensions.extraSmall / 1.5f
                    ),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // The value is grey while expanded and black otherwise.
                CustomText(
                    text = value,
                    style = typography.body2,
                    color = if (expanded) darkGrey else Color.Black
                )
                // SpaceBetween puts the icon at the far end of the row, in both states, and its
                // contentDescription is the text accessibility services read.
                Image(
                    painter = painterResource(id = R.drawable.ic_notch_down),
                    contentDescription = "Notch Down"
                )
            }
        }
    }
}
