/*
 * Shows the signed-in user's reward transaction history as a scrollable list backed by
 * TransactionHistoryViewModel. The screen observes the view model's loading flag and transaction
 * list as LiveData and asks it to fetch history once on entry and again on each swipe-to-refresh.
 * Each transaction is drawn by TransactionHistoryItem, which shows its type, points and reference.
 * When a transaction's ref1 is non-blank, the row shows an icon, and tapping the row opens ref1
 * through launchUrl.
 */
package com.norlelio.thefoodpurveyor.reward

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.norlelio.thefoodpurveyor.R
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.manager_srm.Transaction
import com.norlelio.thefoodpurveyor.tools.launchUrl
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.Divider
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.body2
import com.norlelio.thefoodpurveyor.ui.theme.body2Bold
import com.norlelio.thefoodpurveyor.ui.theme.darkGrey
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.lightGrey
import com.norlelio.thefoodpurveyor.ui.theme.plum
import com.norlelio.thefoodpurveyor.ui.theme.subText
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.white

@Composable
fun TransactionHistoryScreen(onClickBack: () -> Unit) {
    val context = LocalContext.current
    // The anonymous object's enclosing method is this function, so its name is passed as the
    // screen name; the value is null if reflection finds no enclosing method.
    trackScreenView(object {}.javaClass.enclosingMethod?.name)

    val transactionHistoryViewModel: TransactionHistoryViewModel = viewModel()
    // observeAsState without an initial value yields null until the LiveData emits, so both values
    // below must be null-checked.
    val isLoading by transactionHistoryViewModel.isLoading.observeAsState()
    val transactionHistories by transactionHistoryViewModel.transactionHistories.observeAsState()
    val scrollState = rememberScrollState()

    // Keyed on Unit, this fetch runs once when the screen enters composition, not on
    // recomposition; the completion callback's two arguments are ignored.
    LaunchedEffect(Unit) {
        transactionHistoryViewModel.getTransactionHistory { _, _ -> }
    }

    // SwipeRefresh shows its spinner only when isLoading is exactly true, so a null value before
    // the first emission reads as not refreshing.
    Scaffold(
        topBar = { NavigationBar("Transaction History", onClickBack) },
        containerColor = white
    ) { paddingValues ->
        SwipeRefresh(
            state = rememberSwipeRefreshState(isRefreshing = isLoading == true),
            onRefresh = {
                transactionHistoryViewModel.getTransactionHistory { _, _ -> }
            },
            modifier = Modifier.padding(top = paddingValues.calculateTopPadding())
        ) {
            // The column is scrolled with verticalScroll rather than a lazy list, so every
            // transaction row is composed at once, and the notice box scrolls with them.
            Column(
                modifier = Modifier
                    .padding(horizontal = defaultDimensions.medium)
                    .fillMaxSize()
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(modifier = Modifier.height(defaultDimensions.medium))
                Box(modifier = Modifier.background(lightGrey), contentAlignment = Alignment.TopStart) {
                    CustomText(
                        text = "Please allow BITES to update your points within 1 hour after your purchase",
                        style = typography.subText,
                        modifier = Modifier.padding(
                            horizontal = defaultDimensions.medium,
                            vertical = defaultDimensions.small
                        )
                    )
                }
                Spacer(modifier = Modifier.height(defaultDimensions.small))
                // Nothing is listed while the history is still null, which is the state before the
                // first load delivers data.
                transactionHistories?.forEach { transactionHistory ->
                    TransactionHistoryItem(transactionHistory) {
                        // A null ref1 becomes an empty string here, but TransactionHistoryItem
                        // only fires this callback for a non-blank ref1.
                        context.launchUrl(transactionHistory.ref1 ?: "")
                    }
                }
                Spacer(modifier = Modifier.height(defaultDimensions.large))
            }
        }
    }
}

/**
 * Draws one transaction as two rows: the type text and points, then the reference with an optional
 * icon, followed by a divider.
 */
@Composable
fun TransactionHistoryItem(
    transactionHistory: Transaction,
    onClickTransactionItem: (url: String) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = defaultDimensions.small)
            .clickable {
                // A tap on a row with a null or blank ref1 is consumed and does nothing, although
                // the whole row stays clickable.
                transactionHistory.ref1?.let { url ->
                    if (url.isNotBlank()) {
                        onClickTransactionItem(url)
                    }
                }
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {

            // The two weights split the width left after the spacer 7:3; for example, 300dp leaves
            // 210dp for the type text and 90dp for the points.
            CustomText(
                text = transactionHistory.transactTypeText,
                style = typography.body2,
                maxLines = 2,
                modifier = Modifier.weight(7f)
            )
            Spacer(modifier = Modifier.width(defaultDimensions.extraSmall))
            CustomText(
                text = transactionHistory.formattedPoints,
                style = typography.body2Bold,
                textAlign = TextAlign.End,
                modifier = Modifier.weight(3f)
            )
        }

        Spacer(modifier = Modifier.height(defaultDimensions.small))

        val url = transactionHistory.ref1
        // With a URL present, SpaceBetween pushes the icon to the trailing edge; without one, the
        // reference simply starts at the left.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = if (!url.isNullOrBlank()) Arrangement.SpaceBetween else Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            CustomText(text = transactionHistory.getRef(), style = typography.subText, color = darkGrey)
            if (!url.isNullOrBlank()) {
                // A null contentDescription marks the icon as decorative, so accessibility
                // services skip it.
                Icon(
                    painter = painterResource(R.drawable.ic_money),
                    contentDescription = null,
                    modifier = Modifier.height(defaultDimensions.medium),
                    tint = plum
                )
            }
        }

        Spacer(modifier = Modifier.height(defaultDimensions.extraSmall))

        // Every row, including the last, ends with a divider.
        Divider()
    }
}
