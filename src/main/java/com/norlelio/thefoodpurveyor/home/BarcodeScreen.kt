/*
 * Renders the member's card as a barcode image, with its number and printed name below, on a
 * screen that can be pulled to refresh. BarcodeViewModel supplies the card and a refreshing flag
 * as LiveData. The bitmap is regenerated from the card number only when that number changes. A
 * pull calls getCard, and the indicator follows isRefreshing.
 */
package com.norlelio.thefoodpurveyor.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.tools.toBarcode
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.body1Bold
import com.norlelio.thefoodpurveyor.ui.theme.body2
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.white

/**
 * The member's card number as a Code 128 barcode for scanning at the counter; pulling down reloads
 * the card.
 */
@Composable
fun BarcodeScreen(onNavigateToBackScreen: () -> Unit) {
    trackScreenView(object {}.javaClass.enclosingMethod?.name)

    // A default viewModel() call needs a no-argument constructor and returns the same instance for
    // this owner across recompositions.
    val model: BarcodeViewModel = viewModel()
    val card by model.card.observeAsState()
    val isRefreshing by model.isRefreshing.observeAsState()
    // Drawn again only when the card number changes.
    val barcode = remember(card?.cardNo) { card?.cardNo.toBarcode(width = 800, height = 240) }

    Scaffold(
        topBar = { NavigationBar(screenTitle = "My Barcode", onClickBack = onNavigateToBackScreen) },
        containerColor = white
    ) { padding ->
        SwipeRefresh(
            state = rememberSwipeRefreshState(isRefreshing = isRefreshing == true),
            onRefresh = { model.getCard() },
            modifier = Modifier.padding(top = padding.calculateTopPadding())
        ) {
            // The column scrolls even when its content is short, which lets the swipe-refresh pull
            // detect a drag; a null isRefreshing before the first emission counts as idle.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(defaultDimensions.medium),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The text spans the full width, so wrapped lines stay centred.
                CustomText(
                    text = "Show this barcode at the counter to collect points.",
                    style = typography.body2,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(modifier = Modifier.height(defaultDimensions.medium))
                // The bitmap is produced at 800 by 240 pixels, and FillWidth scales it to the
                // column width while keeping that 10:3 ratio, so the bars stretch evenly on any
                // screen.
                Image(
                    bitmap = barcode,
                    contentDescription = "Barcode",
                    contentScale = ContentScale.FillWidth,
                    modifier = Modifier.fillMaxWidth()
                )
                // A smaller gap keeps the number text close to the barcode above it.
                Spacer(modifier = Modifier.height(defaultDimensions.small))
                // "-" until the card has loaded.
                CustomText(text = card?.cardNo ?: "-", style = typography.body1Bold)
                // The printed name stays blank until the card loads, while the number above shows
                // a dash.
                CustomText(text = card?.printedName ?: "", style = typography.body2)
            }
        }
    }
}
