package com.norlelio.thefoodpurveyor

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.rememberNavController
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMGetInboxAPI
import com.norlelio.thefoodpurveyor.navigation.BottomNavigation
import com.norlelio.thefoodpurveyor.navigation.Home
import com.norlelio.thefoodpurveyor.navigation.RootNavigation
import com.norlelio.thefoodpurveyor.navigation.currentScreenAsState
import com.norlelio.thefoodpurveyor.navigation.home.InboxListing
import com.norlelio.thefoodpurveyor.services.DataRepository
import com.norlelio.thefoodpurveyor.ui.components.AlertDialog

@Composable
fun Main() {
    val rootNavController = rememberNavController()
    val mainViewModel: MainViewModel = viewModel()

    val hideInboxIndicator by mainViewModel.hideInboxIndicator.observeAsState()
    val showEdmReminderDialog by mainViewModel.isEdmReminderDialog.observeAsState()
    val edmReminderTitle by mainViewModel.edmDialogTitle.observeAsState()
    val edmReminderMessage by mainViewModel.edmDialogMessage.observeAsState()

    val openWithBlast by mainViewModel.blastID.observeAsState()
    val isLoggedIn by mainViewModel.isLoggedIn.observeAsState()

    val errorDialogTitle by mainViewModel.errorDialogTitle.observeAsState()
    val errorDialogMessage by mainViewModel.errorDialogMessage.observeAsState()
    val errorDialogShown by mainViewModel.isErrorDialogShown.observeAsState()
    val sessionExpiredDialogShown by mainViewModel.isSessionExpiredDialogShown.observeAsState()

    val member by DataRepository.member.observeAsState()

    // this will book every time after app be setup
    LaunchedEffect(Unit) {
        // The Unit key runs this once each time Main enters the composition.
        mainViewModel.evaluateEdmReminder()
    }

    // this will book every time user login
    LaunchedEffect(member) {
        if (member != null) {
            // This reruns whenever member changes. A null member, meaning logged out, is skipped.
            mainViewModel.evaluateEdmReminderOnLogin()
        }
    }

    // this will book every time user log out
    LaunchedEffect(isLoggedIn) {
        // A null value, before any value is emitted, also counts as logged out here.
        if (isLoggedIn != true) {
            mainViewModel.resetSubscribePromptSession()
        }
    }

    // Opens the inbox listing once a pending blast is set and the user is logged in
    LaunchedEffect(openWithBlast, isLoggedIn) {
        // Keyed on both, so a login after the blast is already set reruns it. A null or logged-out
        // state does nothing.
        if (openWithBlast != null && isLoggedIn == true) {
            SRMGetInboxAPI.request { _ ->
                try {
                    // The pending blast is cleared before navigating so that the same blast opens
                    // the inbox only once. Any exception here is printed and swallowed.
                    DataRepository.blastID.value = null
                    // This is a nested route under home, so its first path segment is Home.route.
                    rootNavController.navigate(Home.route + "/" + InboxListing.route)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    // Scaffold
    //   Contains the app scaffolding (navigation, toolbars, FAB, snackbars, etc.)
    Scaffold(
        bottomBar = {
            BottomNavigation(
                selectedNavigation = currentScreenAsState(rootNavController).value,
                onNavigationSelected = { value ->
                    rootNavController.navigate(value.route) {
                        // Avoids multiple copies of the same destinations
                        // when re-selecting the same item
                        launchSingleTop = true
                        // Root Navigation - Restore state when re-selecting a previously selected item
                        val currentNavigationRoute: String? =
                            rootNavController.currentDestination?.route?.split("/")?.get(0)
                        // Only the first route segment is compared. For example, "home/inbox"
                        // becomes "home". Re-selecting the current tab therefore neither restores
                        // saved state nor saves it again, and only switching tabs does.
                        restoreState = (currentNavigationRoute != value.route)
                        // Root Navigation - Pop up backstack to the first destination and save state
                        popUpTo(rootNavController.graph.findStartDestination().id) {
                            // This matches restoreState, so state is saved only when leaving for a
                            // different tab.
                            saveState = (currentNavigationRoute != value.route)
                        }
                    }

                },
            )
        },
        content = { _ ->
            RootNavigation(
                rootNavController,
                Modifier.padding(bottom = 58.dp)
            )
        }
    )

    // This reads .value directly instead of observing it, so a change alone does not recompose the
    // button text. It falls back to "Try Again" when unset.
    val positiveText = DataRepository.errorDialogPositiveText.value ?: "Try Again"

    // Error Dialog.
    AlertDialog(
        show = errorDialogShown == true,
        title = errorDialogTitle ?: "Title",
        message = errorDialogMessage ?: "Message",
        positiveText = positiveText,
        onClickPositive = {
            DataRepository.isErrorDialogShown.value = false
        },
        onClickNegative = { },
        onDismiss = {
            DataRepository.isErrorDialogShown.value = false
        }
    )

    // Session Expiration Dialog
    AlertDialog(
        show = sessionExpiredDialogShown == true,
        title = "Session Expired",
        message = "Oops! It looks like your session has expired. Please log in again to continue.",
        positiveText = "OK",
        onClickPositive = {
            mainViewModel.logout()
            DataRepository.isSessionExpiredDialogShown.value = false
        },
        onClickNegative = {  },
        onDismiss = {  }
    )

    // EDM Reminder Dialog
    AlertDialog(
        show = (showEdmReminderDialog == true),
        title = edmReminderTitle ?: "",
        message = edmReminderMessage ?: "",
        positiveText = "OK!",
        negativeText = "Maybe Later",
        onClickPositive = { mainViewModel.onEdmReminderOk() },
        onClickNegative = { mainViewModel.onEdmReminderMaybeLater() }
    )
}

