/*
 * Shows a scrollable list of events in a screen with a top bar and pull-to-refresh, and reports
 * each tap on a card's event id to the caller. EventListScreen gets its data from
 * EventListViewModel: it observes the filtered events, the loading flag and the content type,
 * which gives the bar its title. A pull sets the loading flag to true and asks the model to fetch
 * events again, and the fetch's callback clears it. Each event is drawn by EventListCard.
 */
package com.norlelio.thefoodpurveyor.event

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.manager_cms.Event
import com.norlelio.thefoodpurveyor.navigation.home.EventListing
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.body2
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.plumLight
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.white
import com.skydoves.landscapist.glide.GlideImage
import com.norlelio.thefoodpurveyor.ui.components.GlideImage

@Composable
fun EventListScreen(args: EventListing.EventListingArgs, onClickBack:() -> Unit, onClickEvent:(eventId:String) -> Unit) {
    // The anonymous object's enclosingMethod is this function's JVM method, so the screen is
    // reported under its own function name; the name can be null.
    trackScreenView(object {}.javaClass.enclosingMethod?.name)

    // viewModel() creates the model with this factory only when none exists yet for the current
    // owner, so args take effect on first creation and later recompositions reuse the same model.
    val model: EventListViewModel = viewModel(factory = EventListFactory(args))
    val filteredEvents by model.filteredEvents.observeAsState()
    // A fresh copy is built on every recomposition; a null value, as before the first emission,
    // gives an empty list.
    val events = arrayListOf<Event>().apply { filteredEvents?.let { addAll(it) } }
    val isLoading by model.isLoading.observeAsState()
    val eventContentType  by model.eventContentType.observeAsState()

    // The bar shows "-" until a content type has been emitted.
    val title = eventContentType?.title ?: "-"

    Scaffold(
        topBar = { NavigationBar(title, onClickBack) },
        containerColor = white,
    ) { padding ->
        SwipeRefresh(
            state = rememberSwipeRefreshState(
                isRefreshing = isLoading == true,
            ),
            onRefresh = {
                model.isLoading.value = true
                model.getEvents{
                    // Clearing the flag here ends the spinner, because isRefreshing reads
                    // isLoading == true, which also treats a null flag as not refreshing.
                    model.isLoading.value = false
                }
            },
            modifier = Modifier.padding(top = padding.calculateTopPadding())
        ) {
            Column(modifier = Modifier.statusBarsPadding()) {
                // An empty list, including the time before the first load, draws nothing below the
                // bar.
                if(events.isEmpty()) {
                    /* empty state */
                }
                else {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(defaultDimensions.medium),
                        contentPadding = PaddingValues(
                            top = defaultDimensions.medium,
                            bottom = defaultDimensions.medium
                        )
                    ) {
                        // Each card only passes its event id up to onClickEvent.
                        itemsIndexed(events) { index, event ->
                            EventListCard(event) { id->
                                onClickEvent(id)
                            }
                        }
                    }
                }
            }
        }
    }
}


@Composable
fun EventListCard(event: Event, onClickEvent:(eventId:String) -> Unit) {

    // Card width is a fixed fraction of the screen width, for example 400dp × 0.8907 = 356.28dp,
    // so cards scale with the device rather than the parent.
    val screenWidthDp = LocalConfiguration.current.screenWidthDp

    Box(
        modifier = Modifier.padding(horizontal = defaultDimensions.medium),
    ) {
        /* 1.7777 is 16:9 */
        Column(
            modifier = Modifier
                .width((screenWidthDp * 0.8907).dp)
                .clickable {
                    // The whole card is the click target, and it reports only the event id.
                    onClickEvent(event.id)
                }
        ) {
            Column {
                // The image fills the card width and its height follows from the ratio, for
                // example 356.28dp / 1.7777 ≈ 200.4dp. DiskCacheStrategy.ALL keeps both the source
                // and the transformed image on disk.
                GlideImage(
                    imageModel = event.imageURL,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1.7777f),
                    requestOptions = {
                        RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop()
                    },
                    contentScale = ContentScale.Crop,
                    contentDescription = "Event Image",
                )
                // The coloured strip spans only its text's width, but the text fills the full
                // width, so the strip covers the card.
                Box(
                    modifier = Modifier
                        .background(color = plumLight)
                ) {
                    // The title is limited to one line so every card keeps the same height.
                    CustomText(
                        text = event.title,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(defaultDimensions.small),
                        style = typography.body2,
                        maxLines = 1
                    )
                }
            }
        }
    }
}
