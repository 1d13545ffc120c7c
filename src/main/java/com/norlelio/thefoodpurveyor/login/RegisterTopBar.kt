package com.norlelio.thefoodpurveyor.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.norlelio.thefoodpurveyor.R
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar

/**
 * Top bar of the registration dialogs: the navigation bar and, unless hideLogo, the Bites logo
 * below it. The back button shows only when isBack and there is an onClickBack to run; addShadow
 * draws the bar's bottom border.
 */
@Composable
fun customTopBar(
    title: String,
    isBack: Boolean,
    hideLogo: Boolean,
    addShadow: Boolean,
    onClickBack: (() -> Unit)?
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        NavigationBar(
            screenTitle = title,
            onClickBack = { onClickBack?.invoke() },
            isHidingBackButton = !isBack || onClickBack == null,
            drawBottomBorder = addShadow
        )
        if (!hideLogo) {
            Image(
                painter = painterResource(id = R.drawable.ic_bites_logo_full),
                contentDescription = "Bites logo",
                modifier = Modifier.width(180.dp)
            )
        }
    }
}

/**
 * The registration bar of the last sign-up step: the logo, with no way back.
 */
@Composable
fun TopBarRegister() {
    customTopBar(title = "", isBack = false, hideLogo = false, addShadow = false, null)
}
