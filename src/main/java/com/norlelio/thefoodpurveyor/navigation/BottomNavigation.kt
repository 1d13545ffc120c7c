/*
 * Draws the app's bottom bar by turning a fixed list of four resource-backed entries into
 * equal-width columns, each with an icon above a small label. The caller owns the current
 * Destination and receives taps through a callback. This code only compares that destination with
 * each entry's screen to choose plum or dark grey. One remembered interaction source is shared by
 * all columns, and no ripple is shown.
 */
package com.norlelio.thefoodpurveyor.navigation

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout

import com.norlelio.thefoodpurveyor.R
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.theme.darkGrey
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.body2
import com.norlelio.thefoodpurveyor.ui.theme.plum
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.white

/**
 * List order is the left-to-right order in the bar, and each entry uses the same string for its
 * label and its content description.
 */
val BottomNavigationItems = listOf(
    BottomNavigationItem.ResourceIcon(
        screen = Home,
        labelResId = R.string.bites,
        contentDescriptionResId = R.string.bites,
        iconResId = R.drawable.ic_home
    ),
    BottomNavigationItem.ResourceIcon(
        screen = Rewards,
        labelResId = R.string.rewards,
        contentDescriptionResId = R.string.rewards,
        iconResId = R.drawable.ic_gift
    ),
    BottomNavigationItem.ResourceIcon(
        screen = Account,
        labelResId = R.string.account,
        contentDescriptionResId = R.string.account,
        iconResId = R.drawable.ic_user
    ),
    BottomNavigationItem.ResourceIcon(
        screen = Shop,
        labelResId = R.string.shop,
        contentDescriptionResId = R.string.shop,
        iconResId = R.drawable.ic_scooter
    )
)

@Composable
fun BottomNavigation(
    selectedNavigation: Destination,
    onNavigationSelected: (Destination) -> Unit,
) {
    // Kept across recompositions and shared by every column; because indication is null, taps give
    // no visual feedback.
    val interactionSource = remember { MutableInteractionSource() }

    BottomAppBar(
        containerColor = white,
        contentColor = darkGrey
    ) {
        // Each column gets weight(1f), so the bar width is split evenly, for example a quarter
        // each for these four entries.
        BottomNavigationItems.forEach { item ->
            val selected = selectedNavigation == item.screen

            Column(
                modifier = Modifier
                    .weight(1f)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null
                    ) {
                        // Only reports the tapped screen, even when it is already selected; the
                        // highlight moves only once the caller passes a new selectedNavigation.
                        onNavigationSelected(item.screen)
                    }
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                ConstraintLayout {
                    BottomNavigationItemIcon(
                        item = item,
                        selected = selected
                    )
                }

                Spacer(modifier = Modifier.height(defaultDimensions.extraSmall))

                // The label colour follows the same selected flag as the icon tint but switches at
                // once, without the crossfade.
                CustomText(
                    text = stringResource(item.labelResId), // Use stringResource
                    style = typography.body2,
                    color = if (selected) plum else darkGrey,
                    fontSize = 10.sp
                )
            }
        }
    }
}

@Composable
fun BottomNavigationItemIcon(
    item: BottomNavigationItem,
    selected: Boolean,
) {
    // Because this when yields a value, it must cover every kind of item, so a new item kind needs
    // its own branch here.
    val painter = when (item) {
        is BottomNavigationItem.ResourceIcon -> painterResource(id = item.iconResId)
    }
    // The painter is resolved once outside the crossfade, so only the tint differs between the
    // fading old and new states.
    Crossfade(targetState = selected, label = "bottom-nav") { isSelected ->
        Icon(
            painter = painter,
            contentDescription = stringResource(id = item.contentDescriptionResId), // Use stringResource
            tint = if (isSelected) plum else darkGrey
        )
    }
}
