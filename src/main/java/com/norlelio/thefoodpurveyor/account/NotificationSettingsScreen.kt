/*
 * Shows a scrollable screen with three notification toggles (push, email, SMS) that read their
 * checked and loading states from a NotificationSettingsViewModel's LiveData. Data is requested
 * from the model when the screen first enters composition and again on each swipe-to-refresh.
 * Tapping a toggle calls the matching update method on the model, and any LiveData value that has
 * not yet emitted is shown as false.
 */
package com.norlelio.thefoodpurveyor.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.components.ToggleField
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions

@Composable
fun NotificationSettingsScreen(onClickBack: () -> Unit) {
    // The name of this composable function is reported as the screen name
    val screenName = object {}.javaClass.enclosingMethod?.name
    // The name comes from reflection on an anonymous object, so it is nullable because
    // enclosingMethod returns null outside a method.
    trackScreenView(screenName)
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so recompositions
    // reuse the same model and its state.
    val model = viewModel<NotificationSettingsViewModel>()

    // observeAsState with no initial value yields null until the LiveData emits, which is why each
    // use below falls back with ?: false.
    val isPushEnabled by model.isPushEnabled.observeAsState()
    val isMailingEnabled by model.isMailingEnabled.observeAsState()
    val isSMSEnabled by model.isSMSEnabled.observeAsState()

    val isPushLoading by model.isPushLoading.observeAsState()
    val isMailingLoading by model.isMailingLoading.observeAsState()
    val isSMSLoading by model.isSMSLoading.observeAsState()
    val isRefreshing by model.isRefreshing.observeAsState()
    val scrollState = rememberScrollState()

    // The constant Unit key runs this only once per entry into composition, so recompositions do
    // not fetch again.
    LaunchedEffect(Unit) {
        model.getData()
    }

    Scaffold(
        topBar = {
            NavigationBar(screenTitle = "Notification Settings", onClickBack = onClickBack)
        },
    ) { paddingValues ->
        val refreshState = rememberSwipeRefreshState(isRefreshing ?: false)
        // The refresh indicator follows the model's isRefreshing value, which starts as false
        // while it is still null.
        SwipeRefresh(
            state = refreshState,
            onRefresh = { model.getData() },
            modifier = Modifier.padding(top = paddingValues.calculateTopPadding()),
        ) {
            Column(
                modifier = Modifier.fillMaxSize().verticalScroll(scrollState).padding(horizontal = defaultDimensions.medium),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The switch holds no local state, so its shown value changes only when the
                // model's LiveData emits a new value.
                ToggleField(title = "Push Notifications", isChecked = isPushEnabled ?: false, isLoading = isPushLoading ?: false, onClick = {
                    model.updatePushNotification()
                })

                ToggleField(title = "Email", isChecked = isMailingEnabled ?: false, isLoading = isMailingLoading ?: false, onClick = {
                    model.updateEmail()
                })

                ToggleField(title = "SMS", isChecked = isSMSEnabled ?: false, isLoading = isSMSLoading ?: false, onClick = {
                    model.updateSMS()
                })

                // Adds bottom space after the last toggle inside the scrolling column.
                Spacer(Modifier.height(defaultDimensions.medium))
            }
        }
    }
}
