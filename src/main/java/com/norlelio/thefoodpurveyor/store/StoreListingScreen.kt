/*
 * Shows a list of store outlets with category filter chips and pull-to-refresh, with all data held
 * in StoreListingViewModel. The screen observes the view model's filtered outlets, selected
 * content type id and available content types, and on first entry selects "all" and filters.
 * Tapping a chip writes its id into the selected type and calls filter, so the list and the chip
 * highlighting both recompose from view model state. Pulling down calls getOutlets and hides the
 * spinner from its callback. Tapping a store card opens its coordinates in a map app through a geo
 * intent.
 */
package com.norlelio.thefoodpurveyor.store

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Card
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.norlelio.thefoodpurveyor.R
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.manager_cms.Outlet
import com.norlelio.thefoodpurveyor.manager_cms.OutletContentType
import com.norlelio.thefoodpurveyor.tools.showSimpleToast
import com.norlelio.thefoodpurveyor.ui.components.CustomText
import com.norlelio.thefoodpurveyor.ui.components.Divider
import com.norlelio.thefoodpurveyor.ui.components.IconButton
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.body2
import com.norlelio.thefoodpurveyor.ui.theme.body2Bold
import com.norlelio.thefoodpurveyor.ui.theme.tag
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.mainBlack
import com.norlelio.thefoodpurveyor.ui.theme.plum
import com.norlelio.thefoodpurveyor.ui.theme.plumLight
import com.norlelio.thefoodpurveyor.ui.theme.shapes
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.white

@Composable
fun StoreListingScreen(onClickBack: () -> Unit, onClickSearchStore: () -> Unit) {
    // The anonymous object's class reports the function it was created in, so its name is sent as
    // the screen name. The name can be null. The call sits in the composable body, so it runs
    // again on every recomposition.
    trackScreenView(object {}.javaClass.enclosingMethod?.name)

    val viewModel = viewModel<StoreListingViewModel>()
    // observeAsState yields null until the LiveData first emits, so the list starts empty rather
    // than failing. toMutableList builds a new list from the observed value.
    val stores: MutableList<Outlet> = viewModel.filteredOutlets.observeAsState().value?.toMutableList() ?: mutableListOf()
    // The State object is kept here, not its value. A null value is replaced by "all" when passed
    // to StoreFilters.
    val selectedStoreCategoryId = viewModel.selectedOutletContentType.observeAsState()
    val storeCategories: MutableList<OutletContentType> = viewModel.availableContentTypes.observeAsState().value?.toMutableList() ?: mutableListOf()

    // Drives the swipe indicator. It is set true when a pull starts and false only when getOutlets
    // invokes its callback.
    val refreshing = remember {
        mutableStateOf(false)
    }

    // With Unit as key, this runs once when the screen enters composition, not on recomposition.
    // The selection is set before filter so the highlighted chip and the filtered list agree from
    // the start.
    LaunchedEffect(key1 = Unit) {
        viewModel.selectedOutletContentType.value = "all"
        viewModel.filter("all")
    }

    Scaffold(
        topBar = {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The right-hand search icon passes its click to onClickSearchStore without
                // touching the view model.
                NavigationBar(
                    screenTitle = "Our Stores",
                    onClickBack = onClickBack,
                    rightBar = {
                        IconButton(
                            icon = R.drawable.ic_search,
                            onClickIcon = onClickSearchStore
                        )
                    }
                )
            }
        }
    ) { contentPadding ->
        SwipeRefresh(
            state = rememberSwipeRefreshState(isRefreshing = refreshing.value),
            onRefresh = {
                refreshing.value = true
                viewModel.getOutlets(
                    callback = {
                        refreshing.value = false
                    }
                )
            },
        ) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                // Selection and filtering are updated together on each tap. Updating only one
                // would highlight a chip that does not match the shown list.
                StoreFilters(
                    outletContentTypes = storeCategories,
                    selectedOutletContentTypeId = selectedStoreCategoryId.value ?: "all",
                    onClickOutletContentType = {
                        viewModel.selectedOutletContentType.value = it
                        viewModel.filter(it)
                    }
                )

                Spacer(modifier = Modifier.height(height = defaultDimensions.small))

                LazyColumn(
                    modifier = Modifier.fillMaxSize()
                ) {

                    // No key is given, so rows are identified by position and the index is
                    // ignored.
                    itemsIndexed(stores) { _, store ->
                        StoreCard(store)
                    }
                }
            }
        }
    }
}

/**
 * Shows one outlet as a full-width card that opens the outlet in a map app when tapped.
 */
@Composable
fun StoreCard(store: Outlet) {
    val context = LocalContext.current
    Card(
        modifier = Modifier.fillMaxWidth().clickable {
            // Open the store location in a map app
            if (store.latitude!=null && store.longitude!=null) {
                // For example, latitude 1.3, longitude 103.8 and title Main gives
                // geo:1.3,103.8?q=1.3,103.8(Main), which centres the map and drops a labelled pin.
                // If either coordinate is null, the click does nothing.
                val gmmIntentUri = Uri.parse("geo:${store.latitude},${store.longitude}?q=${store.latitude},${store.longitude}(${store.title})")
                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                // startActivity throws ActivityNotFoundException when no installed app handles the
                // geo URI. That case becomes a toast instead of a crash.
                try {
                    context.startActivity(mapIntent)
                } catch (e: ActivityNotFoundException) {
                    showSimpleToast("No map application installed")
                }
            }
        },
        elevation = 0.dp
    ) {
        Column(
            modifier = Modifier.padding(horizontal = defaultDimensions.medium),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) { Spacer(modifier = Modifier.height(defaultDimensions.medium))

            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.SpaceBetween) {
                    CustomText(
                        text = store.title,
                        style = typography.body2Bold,
                        modifier = Modifier.fillMaxWidth()
                    )
                    Spacer(modifier = Modifier.height(defaultDimensions.small))
                    // A null address is shown as "-" so the row keeps its height.
                    CustomText(
                        text = store.address ?: "-",
                        style = typography.body2,
                        modifier = Modifier.fillMaxWidth()
                    )
                    CustomText(
                        text = "Operation Hours: ${store.operatingHours}",
                        style = typography.body2,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
            Spacer(modifier = Modifier.height(defaultDimensions.medium))

            // Each card ends with a divider, so consecutive cards are separated without extra
            // spacing in the LazyColumn.
            Divider()
        }
    }
}

/**
 * Shows the content types as a horizontal row of chips and reports the id of the tapped one.
 */
@Composable
fun StoreFilters(
    outletContentTypes: List<OutletContentType>,
    selectedOutletContentTypeId: String,
    onClickOutletContentType: (String) -> Unit
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // With no content types, neither the spacer nor the row is emitted, so the filter area
        // takes no height.
        if (outletContentTypes.isNotEmpty()) {
            // The top gap is medium plus extraSmall, both from defaultDimensions.
            Spacer(modifier = Modifier.height(height = defaultDimensions.medium
                .plus(other = defaultDimensions.extraSmall)))

            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(defaultDimensions.small)
            ) {
                // A chip is highlighted only when its id equals the selected id. If the selected
                // id matches no chip, nothing is highlighted.
                itemsIndexed(items = outletContentTypes) { _, item ->
                    StoreFilterButton(
                        outletContentType = item,
                        selected = item.id == selectedOutletContentTypeId,
                        onClickCategory = onClickOutletContentType
                    )
                }
            }
        }
    }
}

/**
 * Draws one category chip whose colours depend on whether it is selected.
 */
@Composable
fun StoreFilterButton(
    outletContentType: OutletContentType,
    selected: Boolean,
    onClickCategory: (String) -> Unit
) {
    val screenWidth = LocalConfiguration.current.screenWidthDp
    // The shape is clipped before the background is drawn, so the fill has rounded corners.
    // clickable comes after the clip, so its touch ripple is clipped too. Selected chips use plum
    // with white text; the others use plumLight with mainBlack text.
    Box(
        modifier = (if (selected) {
            Modifier
                .clip(shape = shapes.small)
                .background(color = plum)
        } else {
            Modifier
                .clip(shape = shapes.small)
                .background(color = plumLight)
        })
            .clickable { onClickCategory(outletContentType.id) },
        contentAlignment = Alignment.Center
    ) {
        // maxLines = 1 keeps every chip one line tall, so chips with long titles do not grow
        // taller than the rest of the row.
        CustomText(
            text = outletContentType.title,
            style = typography.tag,
            maxLines = 1,
            color = if (selected) white else mainBlack,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .padding(
                    horizontal = defaultDimensions.small,
                    vertical = defaultDimensions.extraSmall
                )
        )
    }
}
