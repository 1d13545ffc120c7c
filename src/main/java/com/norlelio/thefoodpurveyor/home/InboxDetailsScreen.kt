/*
 * Shows one inbox message in a scrolling page. The screen gets an InboxDetailsViewModel built from
 * the navigation arguments and asks it to mark the message read once for each arguments value. It
 * then passes the message and the Learn More loading state as State holders, together with the
 * link callback, to InboxDetailsConstraintLayoutContent.
 */
package com.norlelio.thefoodpurveyor.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.navigation.home.InboxDetails
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.white

/**
 * One in-app message. Opening it marks it read; "Learn More" hands its bites:// link to
 * onSchemeClickListener once the content that link needs has been loaded.
 */
@Composable
fun InboxDetailsScreen(
    inboxDetailsArgs: InboxDetails.InboxDetailsArgs?,
    onNavigateToBackScreen: () -> Unit,
    onSchemeClickListener: (link: String) -> Unit,
) {
    trackScreenView(object {}.javaClass.enclosingMethod?.name)

    // The initializer runs only when this owner has no InboxDetailsViewModel yet; later
    // recompositions reuse the existing one.
    val model: InboxDetailsViewModel = viewModel { InboxDetailsViewModel(inboxDetailsArgs) }
    val inbox = model.inbox.observeAsState()
    val isLearnMoreLoading = model.isLearnMoreLoading.observeAsState()

    // Keyed on the arguments, so recomposition does not repeat the call; null arguments or a null
    // inboxId skip marking the message read.
    LaunchedEffect(inboxDetailsArgs) {
        inboxDetailsArgs?.inboxId?.let { model.updateRead(it) }
    }

    Scaffold(
        topBar = { NavigationBar(screenTitle = "Inbox", onClickBack = onNavigateToBackScreen) },
        containerColor = white
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(top = padding.calculateTopPadding())
                .verticalScroll(rememberScrollState())
        ) {
            ConstraintLayout(modifier = Modifier.fillMaxWidth()) {
                // processScheme receives onSchemeClickListener unchanged, onHelpersChanged is a
                // no-op, and Content() draws the result inside the ConstraintLayout.
                InboxDetailsConstraintLayoutContent(
                    scope = this,
                    onHelpersChanged = {},
                    inboxState = inbox,
                    viewModel = model,
                    processScheme = onSchemeClickListener,
                    isLearnMoreLoadingState = isLearnMoreLoading,
                ).Content()
            }
        }
    }
}
