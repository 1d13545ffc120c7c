/*
 * Builds the Home tab's nested navigation graph and connects each screen's callbacks to
 * NavController calls. A public entry point opens a graph under the bottom-bar Home route and
 * hands Screen.Home as the root to three builders. The private builder shown here registers the
 * Home destinations, building most routes with Screen.createRoute and that root. Detail
 * destinations read string arguments from their back stack entry and wrap them in argument
 * objects. The phone verification steps are shown as dialogs layered over whatever destination is
 * on top.
 */
package com.norlelio.thefoodpurveyor.navigation

import android.util.Log
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import androidx.navigation.navArgument
import androidx.navigation.navigation
import com.norlelio.thefoodpurveyor.event.EventDetailsArgs
import com.norlelio.thefoodpurveyor.event.EventDetailsScreen
import com.norlelio.thefoodpurveyor.event.EventListArgs
import com.norlelio.thefoodpurveyor.event.EventListScreen
import com.norlelio.thefoodpurveyor.home.BarcodeScreen
import com.norlelio.thefoodpurveyor.home.HomeScreen
import com.norlelio.thefoodpurveyor.home.InboxDetailsArgs
import com.norlelio.thefoodpurveyor.home.InboxDetailsScreen
import com.norlelio.thefoodpurveyor.home.InboxListScreen
import com.norlelio.thefoodpurveyor.home.VerifyPhoneArgs
import com.norlelio.thefoodpurveyor.home.VerifyPhoneOTPArgs
import com.norlelio.thefoodpurveyor.home.VerifyPhoneOTPScreen
import com.norlelio.thefoodpurveyor.home.VerifyPhoneScreen
import com.norlelio.thefoodpurveyor.store.StoreListingScreen
import com.norlelio.thefoodpurveyor.store.StoreSearchScreen

/**
 * The startDestination is built with Screen.Home as the root, and addHomeMain registers its home
 * destination from the same root value, so the graph opens on HomeScreen.
 */
fun NavGraphBuilder.addHomeTopLevel(navController: NavController) {
    navigation(
        route = BottomNavigationScreen.Home.route,
        startDestination = Screen.Home.createRoute(Screen.Home)
    ) {
        // Each builder receives the same root, so the routes they create share it.
        addHomeMain(navController, Screen.Home)
        addRewardMain(navController, Screen.Home)
        addAccountMain(navController, Screen.Home)
    }
}

/**
 * Each route in this graph comes from createRoute with the given root, so outgoing navigate calls
 * must pass that same root to match a registered destination.
 */
private fun NavGraphBuilder.addHomeMain(
    navController: NavController,
    root: Screen
) {
    // Sign-in is built with Screen.SignIn as its own root and sign-up uses a fixed route, so
    // neither of those two routes comes from this graph's root.
    composable(route = Screen.Home.createRoute(root = root)) {
        HomeScreen(
            navigateToSignIn = {
                navController.navigate(Screen.SignIn.createRoute(root = Screen.SignIn))
            },
            navigateToSignUp = { navController.navigate(Screen.SignUpAcceptTermsScreen.route) },
            navigateToStoreListing = {
                navController.navigate(Screen.StoreListing.createRoute(root = root)) {
                    // launchSingleTop stops a repeated tap from stacking a second copy of the same
                    // destination, and restoreState brings back state that an earlier saveState
                    // pop kept for that route.
                    launchSingleTop = true
                    restoreState = true
                }
            },
            navigateToMapSearch = {
                Log.d("Nav", "The nav icon is clicked")
                navController.navigate(Screen.StoreSearch.createRoute(root = root)) {
                    launchSingleTop = true
                    restoreState = true
                }
            },
            navigateToBarcodeScanner = {
                navController.navigate(Screen.Barcode.createRoute(root = root)) {
                    launchSingleTop = true
                    restoreState = true
                }
            },
            navigateToInbox = {
                navController.navigate(Screen.Inbox.createRoute(root = root)) {
                    launchSingleTop = true
                    restoreState = true
                }
            },
            navigateToEventDetails = { eventId ->
                navController.navigate(Screen.EventDetails.createRoute(root, eventId)) {
                    launchSingleTop = true
                    restoreState = true
                }
            },
            navigateToEventsList = { eventContentTypeId ->
                navController.navigate(Screen.EventListing.createRoute(root, eventContentTypeId))
            },
            navigateToVerifyPhoneNumber = { inboxId ->
                navController.navigate(Screen.InboxDetails.createRoute(root, inboxId)) {
                    // This callback opens InboxDetails with the id it is given, the same
                    // destination the inbox list opens.
                    launchSingleTop = true
                    restoreState = true
                }
            },
            navigateToVerifyPhoneNumberPopup = { phoneNumber ->
                navController.navigate(Screen.VerifyPhone.createRoute(root, phoneNumber))
            },
            navigateToVoucherDetails = { rewardId ->
                navController.navigate(Screen.RewardDetails.createRoute(root, rewardId))
            },
            navigateToVoucherContentTypeList = { rewardContentTypeId ->
                navController.navigate(Screen.RewardList.createRoute(root, rewardContentTypeId))
            }
        )
    }
    // The route is registered with only the root, while callers also pass an id; the id is read
    // back as the string argument named eventId.
    composable(
        route = Screen.EventDetails.createRoute(root = root),
        arguments = listOf(navArgument("eventId") {
            type = NavType.StringType
        }
        )
    ) {
        // Both non-null assertions throw if the entry has no arguments or no eventId, so every
        // navigation here must supply the id.
        val eventDetailsId = it.arguments!!.getString("eventId")
        EventDetailsScreen(
            eventDetailsArgs = EventDetailsArgs(
                eventId = eventDetailsId!!
            ),
            navigateUp = { navController.navigateUp() }
        )
    }
    composable(
        route = Screen.EventListing.createRoute(root = root),
        arguments = listOf(navArgument("eventContentTypeId") {
            type = NavType.StringType
        }
        )
    ) {
        val eventId = it.arguments!!.getString("eventContentTypeId")
        EventListScreen(
            eventListArgs = EventListArgs(eventId = eventId!!),
            navigateBack = { navController.navigateUp() },
            navigateToEventDetailsForId = { eventId ->
                navController.navigate(Screen.EventDetails.createRoute(root, eventId)) {
                    // Example: with Home, EventListing and EventDetails(A) on the stack, opening B
                    // pops A and saves its state, keeps the listing because inclusive is false,
                    // then pushes B. Back from B therefore returns to the list, not to A.
                    popUpTo(Screen.EventListing.createRoute(root = root)) {
                        inclusive = false
                        saveState = true
                    }
                    launchSingleTop = true
                    restoreState = true
                }
            }
        )
    }
    composable(route = Screen.StoreListing.createRoute(root = root)) {
        StoreListingScreen(
            navigateBack = {
                navController.navigateUp()
            },
            navigateToStoreSearch = {
                navController.navigate(Screen.StoreSearch.createRoute(root = root))
            }
        )
    }
    composable(route = Screen.StoreSearch.createRoute(root = root)) {
        StoreSearchScreen(navigateBack = {
            navController.navigateUp()
        })
    }
    composable(route = Screen.Barcode.createRoute(root = root)) {
        BarcodeScreen(navigateBack = {
            navController.navigateUp()
        })
    }
    composable(route = Screen.Inbox.createRoute(root = root)) {
        InboxListScreen(navigateBack = {
            navController.navigateUp()
        }, navigateToInboxDetailsForId = { inboxId ->
            navController.navigate(Screen.InboxDetails.createRoute(root, inboxId)) {
                // This uses the same pattern as the event list: earlier inbox details above the
                // list are popped with their state saved, so back from a detail always lands on
                // the inbox list.
                popUpTo(Screen.Inbox.createRoute(root = root)) {
                    inclusive = false
                    saveState = true
                }
                launchSingleTop = true
                restoreState = true
            }
        })
    }
    composable(
        route = Screen.InboxDetails.createRoute(root = root), arguments = listOf(
            navArgument("inboxId") {
                type = NavType.StringType
            }
        )
    ) {
        // The call throws if inboxId is absent, so both routes that reach this destination pass an
        // id.
        val inboxId = it.arguments!!.getString("inboxId")
        InboxDetailsScreen(
            inboxDetailsArgs = InboxDetailsArgs(inboxId = inboxId!!),
            navigateUp = { navController.navigateUp() },
            navigateToRewardDetailsForId = { rewardId ->
                navController.navigate(Screen.RewardDetails.createRoute(root, rewardId)) {
                    // Opening a reward pops everything above this inbox detail and keeps the
                    // detail itself, so back from the reward returns here.
                    popUpTo(Screen.InboxDetails.createRoute(root = root)) {
                        inclusive = false
                        saveState = true
                    }
                    launchSingleTop = true
                    restoreState = true
                }
            }
        )
    }
    // Setting usePlatformDefaultWidth to false lets the dialog content size itself instead of
    // using the platform's default dialog width.
    dialog(
        route = Screen.VerifyPhone.createRoute(root = root),
        dialogProperties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // No arguments list is declared for this dialog, so phoneNumber is read by key from the
        // entry's bundle, and the assertion throws when it is missing.
        val phoneNumber = it.arguments!!.getString("phoneNumber")
        VerifyPhoneScreen(
            VerifyPhoneArgs(
                phoneNumber = phoneNumber!!
            ),
            navigateBack = { navController.navigateUp() },
            navigateToVerifyPhoneEnterOtpPopup = { otp, phone ->
                navController.navigate(Screen.VerifyOTP.createRoute(root, phone, otp)) {
                    // launchSingleTop prevents a second OTP dialog from stacking when the request
                    // fires again while one is already showing.
                    launchSingleTop = true
                }
            }
        )
    }

    dialog(
        route = Screen.VerifyOTP.createRoute(root = root),
        dialogProperties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        val phoneNumber = it.arguments!!.getString("phoneNumber")
        // Both values are required, and a missing phoneNumber or otp throws before the screen is
        // composed.
        val otp = it.arguments!!.getString("otp")
        // navigateBack only closes this dialog, which leaves the phone dialog beneath it; the
        // other callback passes Screen.HomeMain to popToScreen.
        VerifyPhoneOTPScreen(
            VerifyPhoneOTPArgs(
                phoneNumber = phoneNumber!!,
                otp = otp!!
            ),
            navigateBack = { navController.navigateUp() },
            navigateToVerifyPhonePopup = {
                popToScreen(navController, Screen.HomeMain)
            }
        )
    }
}
