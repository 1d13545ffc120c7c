/*
 * Draws two flat white top bars, each with a title pinned to the left edge and a subtitle pinned
 * to the right edge inside a full-width ConstraintLayout. The first bar makes the subtitle
 * tappable. The second bar takes its elevation and text colours from its parameters.
 */
package com.norlelio.thefoodpurveyor.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import com.norlelio.thefoodpurveyor.ui.theme.TheFoodPurveyorTheme
import com.norlelio.thefoodpurveyor.ui.theme.darkGrey
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions

/**
 * The title defaults to "Rewards". The subtitle defaults to empty. A tap on the subtitle text
 * calls onClick.
 */
@Composable
fun TopAppBar(title: String = "Rewards",
              subtitle: String = "",
              onClick: () -> Unit = {}) {
    // This call goes to Material's TopAppBar, not back to this function, because parameters such
    // as backgroundColor exist only on Material's version. The padding is wider at the start
    // (medium) than at the end (extraSmall).
    TopAppBar(
        backgroundColor = TheFoodPurveyorTheme.colors.white,
        contentColor = MaterialTheme.colors.primary,
        elevation = 0.dp,
        contentPadding = PaddingValues(
            start = defaultDimensions.medium,
            end = defaultDimensions.extraSmall
        )
    ) {
        ConstraintLayout(Modifier.fillMaxWidth()) {
            // Each Text is tied to one edge only, so the title and subtitle sit at opposite ends
            // of the bar.
            val (titleRef, subtitleRef) = createRefs()
            Text(
                text = title,
                modifier = Modifier.constrainAs(titleRef) {
                    start.linkTo(parent.start)
                }
            )
            Text(
                text = subtitle,
                modifier = Modifier
                    .constrainAs(subtitleRef) {
                        end.linkTo(parent.end)
                    }
                    .clickable { onClick.invoke() }
            )
        }
    }
}

@Composable
fun TopNavBar(
    title: String = "",
    showLeadingIcon: Boolean = true,
    showTrailingIcon: Boolean = false,
    onLeadingClick: () -> Unit = {},
    showBadge: Boolean = true,
    onTrailingClick: () -> Unit = {},
    subtitle: String = "",
    elevation: Dp = 0.dp,
    iconColor: Color = MaterialTheme.colors.primary,
    textColor: Color = MaterialTheme.colors.primary
) {
    // Both texts set an explicit colour, so they show textColor and iconColor rather than the
    // darkGrey content colour.
    TopAppBar(
        backgroundColor = TheFoodPurveyorTheme.colors.white,
        contentColor = darkGrey,
        elevation = elevation,
        contentPadding = PaddingValues(
            horizontal = defaultDimensions.extraSmall
        )
    ) {
        ConstraintLayout(Modifier.fillMaxWidth()) {
            val (titleRef, subtitleRef) = createRefs()
            Text(
                text = title,
                color = textColor,
                modifier = Modifier.constrainAs(titleRef) {
                    start.linkTo(parent.start)
                }
            )
            Text(
                text = subtitle,
                color = iconColor,
                modifier = Modifier.constrainAs(subtitleRef) {
                    end.linkTo(parent.end)
                },
            )
        }
    }
}
