/*
 * Shows a scrollable shop promotion page and, after a confirmation dialog, hands the shop address
 * to the platform URI handler so it opens outside the app. ShopScreen holds one boolean state. The
 * button sets it to true, the dialog is composed only while it is true, and both dialog actions
 * set it back to false. Continue also opens the address. ShopWebScreen instead shows the shop
 * inside the app's WebView component and passes its back callback through.
 */
package com.norlelio.thefoodpurveyor.shop

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Divider
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.norlelio.thefoodpurveyor.R
import com.norlelio.thefoodpurveyor.general.WebView
import com.norlelio.thefoodpurveyor.ui.components.Button1
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.lightGrey
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.h3
import com.norlelio.thefoodpurveyor.ui.theme.body1
import com.norlelio.thefoodpurveyor.ui.theme.subText
import com.norlelio.thefoodpurveyor.ui.theme.white

/**
 * The layout is an image, headline texts, a button and notes inside a vertically scrolling column,
 * with the confirmation dialog composed after the Scaffold.
 */
@Composable
fun ShopScreen(
    onClickOpenShopOnline: () -> Unit
) {
    // The handler is read here because composition locals can only be read during composition, and
    // the Continue lambda later uses this captured value.
    val uriHandler = LocalUriHandler.current
    // remember keeps the flag across recompositions but not across activity recreation, so after a
    // configuration change the dialog starts closed again.
    var confirmShopDialog by remember { mutableStateOf(false) }
    // The scroll position is remembered so that recomposition, such as when the dialog flag
    // changes, does not jump back to the top.
    val scrollState = rememberScrollState()
    Scaffold(containerColor = white) {
        // Vertical scrolling lets the long texts and the image fit on short screens.
        Column(
            Modifier.verticalScroll(scrollState)
        ) {
            // FillWidth scales the drawable to the padded width while keeping its aspect ratio, so
            // its height follows the screen width.
            Image(
                painter = painterResource(id = R.drawable.im_bites_shop),
                contentDescription = "Bites shop",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = defaultDimensions.medium)
                    .padding(top = defaultDimensions.medium),
                contentScale = ContentScale.FillWidth
            )
            Spacer(Modifier.height(defaultDimensions.medium))
            Column(Modifier.padding(horizontal = defaultDimensions.medium)) {
                CustomText(
                    text = "Grocery Shopping Made Easy!",
                    style = typography.h3
                )
                Spacer(Modifier.height(defaultDimensions.extraSmall))
                CustomText(
                    text = "Top up your pantry at your comfort from home or office, we deliver to you!",
                    style = typography.body1
                )
                Spacer(Modifier.height(defaultDimensions.large))
                // The button only raises the dialog flag, and nothing opens until the user
                // confirms.
                Button1(
                    onClick = {
                        confirmShopDialog = true
                    },
                    label = "SHOP ONLINE NOW"
                )
                // Together with the next spacer, this gives twice the medium gap before the
                // description text.
                Spacer(Modifier.height(defaultDimensions.medium))
                Spacer(Modifier.height(defaultDimensions.medium))
                CustomText(
                    text = "Bites Shop (Village Grocer’s online grocery delivery) started in year 2020 and has been serving our customers since. Grocery delivery service is an additional service we offer that enables us to serve our customer better especially for those who are unable to make a trip to our shop. With just a few taps, your grocery will be delivered to you within 2 hours.",
                    style = typography.subText
                )
                Spacer(Modifier.height(defaultDimensions.medium))
                Divider(
                    thickness = 1.dp,
                    color = lightGrey
                )
                Spacer(Modifier.height(defaultDimensions.medium))
                CustomText(
                    text = "*Due to security reason, you are required to login again to continue shopping at Bites Shop. Remember to enter your Bites membership number to collect points before check-out!",
                    style = typography.subText
                )
                Spacer(Modifier.height(defaultDimensions.medium))
            }
        }
    }
    // When the flag is false, the dialog leaves composition entirely. Continue clears the flag
    // before opening the address, so the dialog is already gone when the user comes back to the
    // app.
    if (confirmShopDialog) {
        // Fully qualified so the app's own AlertDialog component is used. show is always
        // true here because of the enclosing check.
        com.norlelio.thefoodpurveyor.ui.components.AlertDialog(
            show = confirmShopDialog,
            title = "Open in browser",
            message = "Go to www.shop.example",
            positiveText = "Continue",
            negativeText = "Cancel",
            onClickPositive = {
                confirmShopDialog = false
                uriHandler.openUri("https://www.shop.example/")
            },
            onDismiss = {
                confirmShopDialog = false
            }
        )
    }
}

/**
 * This is a separate route that shows the same shop address in an in-app web view.
 */
@Composable
fun ShopWebScreen(
    onClickBack:() -> Unit
) {
    // The back callback is passed through unchanged, so the caller decides where back navigation
    // leads.
    WebView("https://www.shop.example", onClickBack)
}
