/*
 * Provides three building blocks for the home and account tabs: a sign-in prompt card, a tappable
 * points card and a logo header. Each takes its data and click handlers from the caller and keeps
 * no state of its own. Colours, shapes and spacing come from the app theme.
 */
package com.norlelio.thefoodpurveyor.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.norlelio.thefoodpurveyor.R
import com.norlelio.thefoodpurveyor.manager_srm.Card
import com.norlelio.thefoodpurveyor.ui.components.Button1
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.theme.body1Bold
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.h1
import com.norlelio.thefoodpurveyor.ui.theme.plum
import com.norlelio.thefoodpurveyor.ui.theme.plumLight
import com.norlelio.thefoodpurveyor.ui.theme.shapes
import com.norlelio.thefoodpurveyor.ui.theme.subText
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.white

/**
 * Shown instead of the member's details while signed out.
 */
@Composable
fun NotSignedInCard(onClickSignIn: () -> Unit, onClickSignUp: () -> Unit) {
    // The first padding is an outer margin and the second an inner inset; clip and background sit
    // between them, so the tinted rounded area starts inside the margin.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(defaultDimensions.medium)
            .clip(shapes.large)
            .background(plumLight)
            .padding(defaultDimensions.medium),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CustomText(text = "Sign in to collect points and redeem rewards", style = typography.body1Bold)
        Spacer(modifier = Modifier.height(defaultDimensions.medium))
        Row(horizontalArrangement = Arrangement.spacedBy(defaultDimensions.small)) {
            // Equal weights split the row width evenly between the two buttons.
            Button1(onClick = onClickSignIn, label = "Sign In", modifier = Modifier.weight(1f))
            Button1(onClick = onClickSignUp, label = "Sign Up", modifier = Modifier.weight(1f))
        }
    }
}

/**
 * The member's points balance; a tap opens the rewards.
 */
@Composable
fun PointsSection(card: Card?, onClick: () -> Unit, showExpiryDate: Boolean = true) {
    // clickable comes after clip, so the ripple follows the rounded shape, and before the inner
    // padding, so the padded area is tappable too.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = defaultDimensions.medium)
            .clip(shapes.large)
            .background(plum)
            .clickable(onClick = onClick)
            .padding(defaultDimensions.medium)
    ) {
        CustomText(text = "My Points", style = typography.subText, color = white)
        // A null card shows "0 pts".
        CustomText(text = "${card?.getTotalPointsBALText() ?: "0"} pts", style = typography.h1, color = white)
        // The expiry line needs both the flag and a card; the null check also smart-casts card to
        // non-null for the call below.
        if (showExpiryDate && card != null) {
            CustomText(text = card.getExpiringPointsTextSingleLine(), style = typography.subText, color = white)
        }
    }
}

/**
 * The Bites logo on the brand colour, at the top of the account tab.
 */
@Composable
fun BitesLogoWithBackground() {
    // The vertical padding sets the banner height around the 160 dp logo; the box has no width
    // modifier, so it is only as wide as its content unless the caller adds one.
    Box(
        modifier = Modifier
            .background(plum)
            .padding(vertical = defaultDimensions.large),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_bites_logo_full),
            contentDescription = "Bites",
            modifier = Modifier.width(160.dp)
        )
    }
}
