/*
 * Shows one event in a scrolling page with a back bar. The screen gets an EventDetailsViewModel
 * built from the navigation arguments and turns its four LiveData fields into Compose State. It
 * then hands those State holders, not their current values, to
 * EventDetailsScreenConstraintContent, which reads them inside a ConstraintLayout.
 */
package com.norlelio.thefoodpurveyor.event

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.navigation.home.EventDetails
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.white

/**
 * One event: its image, title and page content, and, for a member with every channel off, the
 * prompt to subscribe for updates.
 */
@Composable
fun EventDetailsScreen(onNavigateToBackScreen: () -> Unit, eventDetailsArgs: EventDetails.EventDetailsArgs?) {
    // The name of the method that encloses this anonymous object is used as the screen name; if
    // that name is null, trackScreenView records a Crashlytics exception instead of a screen view.
    trackScreenView(object {}.javaClass.enclosingMethod?.name)

    // The initializer runs only when the current ViewModelStoreOwner has no EventDetailsViewModel
    // yet; later recompositions get the existing one, so changed eventDetailsArgs reach it only
    // with a new owner.
    val viewModel: EventDetailsViewModel = viewModel { EventDetailsViewModel(eventDetailsArgs) }
    val event = viewModel.event.observeAsState()
    val isAllChannelsOff = viewModel.isAllChannelsOff.observeAsState()
    val isSubscribed = viewModel.isSubscribed.observeAsState()
    val isSubscribeLoading = viewModel.isSubscribeLoading.observeAsState()

    Scaffold(
        topBar = { NavigationBar(screenTitle = "Event Details", onClickBack = onNavigateToBackScreen) },
        containerColor = white
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(top = padding.calculateTopPadding())
                .verticalScroll(rememberScrollState())
        ) {
            ConstraintLayout(modifier = Modifier.fillMaxWidth()) {
                // The returned value is invoked at once with (), and onHelpersChanged is given a
                // no-op.
                EventDetailsScreenConstraintContent(
                    scope = this,
                    onHelpersChanged = {},
                    eventState = event,
                    isAllChannelsOffState = isAllChannelsOff,
                    isSubscribedState = isSubscribed,
                    viewModel = viewModel,
                    isSubscribeLoadingState = isSubscribeLoading,
                )()
            }
        }
    }
}
