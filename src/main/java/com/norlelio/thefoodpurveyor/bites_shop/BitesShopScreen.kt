/*
 * Builds the shop promotion screen: a header image, fixed marketing text and a button that leads
 * to the online shop. The image comes from the view model's LiveData, so the header updates
 * whenever that data changes. The button never navigates by itself. It only sets showDialog, and
 * the browser is opened only if the user confirms in the dialog. Both dialog callbacks clear the
 * same flag. ShopWebScreen is a separate entry point that shows the same site inside the app
 * instead.
 */
package com.norlelio.thefoodpurveyor.bites_shop

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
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
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.general.WebView
import com.norlelio.thefoodpurveyor.ui.components.Button1
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.GlideImage
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.h3
import com.norlelio.thefoodpurveyor.ui.theme.body1
import com.norlelio.thefoodpurveyor.ui.theme.subText
import com.norlelio.thefoodpurveyor.ui.theme.lightGrey
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.white
import com.skydoves.landscapist.glide.GlideImage

@Composable
fun BitesShopScreen() {
    // Reports this composable's own function name as the screen name
    trackScreenView(object {}.javaClass.enclosingMethod?.name)
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so recompositions
    // reuse one model rather than creating a new one each time.
    val model: BitesShopViewModel = viewModel()
    // state.value holds whatever the LiveData currently has and is null until a value has been
    // set, so the image may start empty.
    val state = model.bitesShopImage.observeAsState()
    val uriHandler = LocalUriHandler.current
    // remember keeps the dialog flag across recompositions; without it every recomposition would
    // reset the flag to false and the dialog could never stay open.
    var showDialog by remember { mutableStateOf(false) }
    val scrollState = rememberScrollState()

    Scaffold(
        containerColor = white
    ) {
        // The outer column scrolls, so the image and long texts stay reachable on short screens.
        Column(
            modifier = Modifier.verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            GlideImage(
                imageModel = state.value,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1.3392857f)
                    .padding(horizontal = defaultDimensions.medium, vertical = 0.dp)
                    .padding(top = defaultDimensions.medium),
                requestOptions = {
                    RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                },
                contentScale = ContentScale.FillWidth,
                contentDescription = "Pantry shop"
            )
            Spacer(modifier = Modifier.height(defaultDimensions.medium))

            Column(
                modifier = Modifier
                    .padding(horizontal = defaultDimensions.medium, vertical = 0.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                CustomText("Grocery Shopping Made Easy!", style = typography.h3)
                Spacer(modifier = Modifier.height(defaultDimensions.extraSmall))
                CustomText("Top up your pantry at your comfort from home or office, we deliver to you!", style = typography.body1)
                Spacer(modifier = Modifier.height(defaultDimensions.large))

                Button1(
                    onClick = { showDialog = true },
                    label = "SHOP ONLINE NOW"
                )
                // Two medium spacers in a row give a gap of twice the medium size before the
                // description.
                Spacer(modifier = Modifier.height(defaultDimensions.medium))
                Spacer(modifier = Modifier.height(defaultDimensions.medium))

                CustomText("Pantry Shop (Green Basket\u2019s online grocery delivery) started in year 2020 and has been serving our customers since. Grocery delivery service is an additional service we offer that enables us to serve our customer better especially for those who are unable to make a trip to our shop. With just a few taps, your grocery will be delivered to your doorsteps.", style = typography.subText)

                Spacer(modifier = Modifier.height(defaultDimensions.medium))
                Divider(thickness = 1.dp, color = lightGrey)
                Spacer(modifier = Modifier.height(defaultDimensions.medium))

                CustomText("*Due to security reason, you are required to register/login again to continue shopping at Pantry Shop. Remember to enter your Pantry membership number to collect points before check-out!", style = typography.subText)
                // The extra bottom space keeps the last note from sitting flush against the end of
                // the scroll area.
                Spacer(modifier = Modifier.height(defaultDimensions.large + defaultDimensions.medium))
            }
        }
    }

    // The dialog is composed outside the Scaffold and only while the flag is true, so show always
    // receives true here.
    if(showDialog) {
        com.norlelio.thefoodpurveyor.ui.components.AlertDialog(
            show = showDialog,
            title = "Open in browser",
            message = "Go to www.pantryshop.example",
            positiveText = "Continue",
            negativeText = "Cancel",
            onClickPositive = {
                showDialog = false
                uriHandler.openUri("https://www.pantryshop.example/")
            },
            onDismiss = {
                showDialog = false
            }
        )
    }
}


@Composable
fun ShopWebScreen(
    onClickBack: () -> Unit
) {
    // Loads the same site inside the app and passes onClickBack straight through to WebView.
    WebView("https://www.pantryshop.example", onClickBack)
}
