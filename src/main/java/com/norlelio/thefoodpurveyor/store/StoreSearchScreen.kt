/*
 * Shows a searchable, pull-to-refresh list of stores, built from a view model's LiveData. Both the
 * full store map and the filtered list are observed as Compose state, so any change to either
 * recomposes the screen. Typed keywords go to the view model together with the current full list,
 * and only the filtered result is drawn. A pull on the list asks the view model to reload outlets
 * and keeps the spinner showing until its callback runs.
 */
package com.norlelio.thefoodpurveyor.store

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.components.SearchTextField

@Composable
fun StoreSearchScreen(
    onClickBack: () -> Unit
) {
    // The anonymous object sits inside this function, so its enclosing JVM method name is
    // reported; the name may be null. Because the call is outside any effect, it runs on every
    // recomposition.
    trackScreenView(object {}.javaClass.enclosingMethod?.name)

    val storeSearchViewModel: StoreSearchViewModel = viewModel()
    // Both lists fall back to empty while their LiveData holds no value, so the screen renders
    // before any data has loaded.
    val filteredStores = storeSearchViewModel.filteredOutlets.observeAsState().value?.toMutableList() ?: listOf()
    // The outlets value is a map, and only its values are passed on as the store list.
    val stores = storeSearchViewModel.outlets.observeAsState().value?.values?.toMutableList() ?: mutableListOf()
    val searchKeyword = storeSearchViewModel.searchKeyword.observeAsState()

    val pullRefreshing = remember { mutableStateOf(false)}

    // Keyed on Unit, so this runs once per entry into composition, with whatever stores list
    // exists at that moment.
    LaunchedEffect(Unit) {
        storeSearchViewModel.onKeywordEntered("", stores)
    }

    Scaffold(
        topBar = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                NavigationBar(
                    screenTitle = "Our Stores",
                    onClickBack = onClickBack,
                )
            }
        },
        content = {
            val refreshState = rememberSwipeRefreshState(pullRefreshing.value)
            SwipeRefresh(
                refreshState,
                onRefresh = {
                    pullRefreshing.value = true
                    storeSearchViewModel.getOutlets {
                        // The spinner only stops when getOutlets invokes this callback.
                        pullRefreshing.value = false
                    }
                },
                content = {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // Typing or clearing sends the keyword together with the current stores to
                        // the view model, which then updates the filtered list that is drawn
                        // below.
                        SearchTextField(
                            value = searchKeyword.value ?: "",
                            onValueChange = { storeSearchViewModel.onKeywordEntered(it, stores) },
                            onClear = { storeSearchViewModel.onKeywordEntered("", stores) },
                        )
                        Spacer(modifier = Modifier.height(3.9.dp))
                        // Only filteredStores is shown here, and the item index is ignored.
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            content = {
                                itemsIndexed(filteredStores) { _, store ->
                                    StoreCard(
                                        store = store,
                                    )
                                }
                            }
                        )
                    }
                }
            )
        }
    )
}
