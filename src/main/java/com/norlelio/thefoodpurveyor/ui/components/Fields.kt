/*
 * Draws one full-width list row with a title on the left and a subtitle on the right, plus an
 * optional divider underneath. The flags decide the rest: clickable adds the tap handler and the
 * chevron, and hasDivider changes the vertical padding and adds the rule.
 */
package com.norlelio.thefoodpurveyor.ui.components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.norlelio.thefoodpurveyor.R
import com.norlelio.thefoodpurveyor.ui.theme.darkGrey
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.lightGrey
import com.norlelio.thefoodpurveyor.ui.theme.mainBlack
import com.norlelio.thefoodpurveyor.ui.theme.body1
import com.norlelio.thefoodpurveyor.ui.theme.body2
import com.norlelio.thefoodpurveyor.ui.theme.plum
import com.norlelio.thefoodpurveyor.ui.theme.typography

@Composable
fun Fields(
    title: String,
    subtitle: String = "",
    clickable: Boolean = false,
    enabled: Boolean = true,
    hasDivider: Boolean = false,
    hideChevron: Boolean = false,
    @DrawableRes iconRes: Int? = null,
    titleStyle: TextStyle = typography.body1,
    subtitleStyle: TextStyle = typography.body2,
    color: Color = mainBlack,
    onClick: () -> Unit = {},
) {
    val baseModifier = Modifier.fillMaxWidth() // Start with fillMaxWidth()

    // onClick is attached only when clickable is true, so a handler passed with clickable left
    // false never fires.
    val clickableModifier = if (clickable) {
        baseModifier.clickable(onClick = onClick)
    } else baseModifier

    // Padding is applied after clickable, so the tap area includes the padding. Vertical padding
    // is medium when a divider follows, otherwise small plus extraSmall.
    val modifier = clickableModifier
        .padding(
            horizontal = defaultDimensions.medium,
            vertical = if (hasDivider) defaultDimensions.medium
            else defaultDimensions.small.plus(defaultDimensions.extraSmall)
        )

    // The divider sits in this Column outside the padded, clickable row, so tapping it does not
    // trigger onClick.
    Column {
        // SpaceBetween pushes the title group to the start edge and the subtitle group to the end
        // edge.
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
            modifier = modifier
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                CustomText(text = title, style = titleStyle, maxLines = 1, color = color)
                // The spacer and the plum-tinted 16dp icon appear only when iconRes is non-null.
                iconRes?.let {
                    Spacer(modifier = Modifier.width(defaultDimensions.small))
                    Icon(
                        painter = painterResource(id = iconRes),
                        contentDescription = "Icon",
                        modifier = Modifier.size(16.dp),
                        tint = plum
                    )
                }
            }

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The subtitle is always drawn, even with its empty default, and is cut to one
                // line like the title.
                CustomText(text = subtitle, style = subtitleStyle, maxLines = 1)
                // The chevron shows only on clickable rows, unless hideChevron suppresses it.
                if (clickable && !hideChevron) {
                    Spacer(modifier = Modifier.width(defaultDimensions.extraSmall))
                    Icon(
                        painter = painterResource(id = R.drawable.ic_chevron_right),
                        contentDescription = "Chevron Right",
                        modifier = Modifier.size(18.dp),
                        tint = darkGrey
                    )
                }
            }
        }
        if (hasDivider) {
            // The divider is inset by the same medium horizontal padding as the row, so it lines
            // up with the row's text.
            Divider(
                modifier = Modifier
                    .padding(horizontal = defaultDimensions.medium),
                thickness = 1.dp,
                color = lightGrey
            )
        }
    }
}
