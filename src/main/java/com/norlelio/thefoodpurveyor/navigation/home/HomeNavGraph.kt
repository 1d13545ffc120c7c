/*
 * Registers the home tab's screens in a Compose navigation graph, each as an extension on
 * NavGraphBuilder that takes the shared NavController and a root Destination. Every route is built
 * as root.route + "/" + the screen's route, so the same screens can sit under any root. Screens
 * that need data get a serialized args segment made by stringifyArgs, and read it back with
 * parseArgs from the back stack entry's arguments under the destination's dataClassText key. Each
 * screen callback becomes a navigate or navigateUp call, and phone verification runs as two
 * stacked dialogs.
 */
package com.norlelio.thefoodpurveyor.navigation.home

import android.net.Uri
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import com.norlelio.thefoodpurveyor.event.EventDetailsScreen
import com.norlelio.thefoodpurveyor.event.EventListScreen
import com.norlelio.thefoodpurveyor.home.BarcodeScreen
import com.norlelio.thefoodpurveyor.home.HomeScreen
import com.norlelio.thefoodpurveyor.home.InboxDetailsScreen
import com.norlelio.thefoodpurveyor.home.InboxListScreen
import com.norlelio.thefoodpurveyor.home.VerifyPhoneOTPScreen
import com.norlelio.thefoodpurveyor.home.VerifyPhoneScreen
import com.norlelio.thefoodpurveyor.navigation.Account
import com.norlelio.thefoodpurveyor.navigation.Destination
import com.norlelio.thefoodpurveyor.navigation.Login
import com.norlelio.thefoodpurveyor.navigation.Rewards
import com.norlelio.thefoodpurveyor.navigation.parseArgs
import com.norlelio.thefoodpurveyor.navigation.processScheme
import com.norlelio.thefoodpurveyor.navigation.stringifyArgs
import com.norlelio.thefoodpurveyor.navigation.account.EditProfile
import com.norlelio.thefoodpurveyor.navigation.account.Terms
import com.norlelio.thefoodpurveyor.navigation.home.EventDetails.EventDetailsArgs
import com.norlelio.thefoodpurveyor.navigation.home.EventListing.EventListingArgs
import com.norlelio.thefoodpurveyor.navigation.home.InboxDetails.InboxDetailsArgs
import com.norlelio.thefoodpurveyor.navigation.home.VerifyPhoneOTP.VerifyPhoneOTPArgs
import com.norlelio.thefoodpurveyor.navigation.login.LoginPassword
import com.norlelio.thefoodpurveyor.navigation.login.RegisterTerms
import com.norlelio.thefoodpurveyor.navigation.reward.RewardDetails
import com.norlelio.thefoodpurveyor.navigation.reward.RewardDetails.RewardDetailsArgs
import com.norlelio.thefoodpurveyor.navigation.reward.RewardList
import com.norlelio.thefoodpurveyor.navigation.reward.RewardList.RewardListArgs
import com.norlelio.thefoodpurveyor.navigation.reward.RewardsTab
import com.norlelio.thefoodpurveyor.navigation.reward.VoucherDetails
import com.norlelio.thefoodpurveyor.navigation.reward.VoucherDetails.VoucherDetailsArgs
import com.norlelio.thefoodpurveyor.navigation.reward.VoucherList
import com.norlelio.thefoodpurveyor.store.StoreListingScreen
import com.norlelio.thefoodpurveyor.store.StoreSearchScreen

/**
 * Builds the home screen and maps each of its callbacks to a route. Login, Account and Rewards
 * targets use fixed top-level routes, so they resolve the same way under any root. Every other
 * target is prefixed with root, so those screens must be registered under the same root or the
 * navigate call will not find the route. Callbacks that carry a value wrap it in the matching Args
 * object and append its string form as the last path segment.
 */
fun NavGraphBuilder.homeTab(navController: NavController, root: Destination) {
    composable(route = root.route + "/" + HomeTab.route) {
        HomeScreen(
            onNavigateToSignUp = { navController.navigate(Login.route + "/" + RegisterTerms.route) },
            onNavigateToSignIn = { navController.navigate(Login.route) },
            onNavigateToEventDetails = {
                val arg = EventDetailsArgs(it)
                navController.navigate(
                    root.route + "/" + EventDetails.route + "/" + stringifyArgs(EventDetailsArgs::class, arg)
                )
            },
            onNavigateToEventListing = {
                val arg = EventListingArgs(it)
                navController.navigate(
                    root.route + "/" + EventListing.route + "/" + stringifyArgs(EventListingArgs::class, arg)
                )
            },
            onNavigateToVoucherDetails = {
                val arg = VoucherDetailsArgs(it)
                navController.navigate(
                    root.route + "/" + VoucherDetails.route + "/"
                            + stringifyArgs(VoucherDetailsArgs::class, arg)
                )
            },
            onNavigateToVoucherList = { navController.navigate(root.route + "/" + VoucherList.route) },
            onNavigateToBarCodeScreen = { navController.navigate(root.route + "/" + Barcode.route) },
            onNavigateToStoreListing = { navController.navigate(root.route + "/" + StoreListing.route) },
            onNavigateToInboxListing = { navController.navigate(root.route + "/" + InboxListing.route) },
            onNavigateToVerifyPhone = { navController.navigate(root.route + "/" + VerifyPhone.route) },
            onNavigateToRewardDetails = {
                val arg = RewardDetailsArgs(it)
                navController.navigate(
                    root.route + "/" + RewardDetails.route + "/"
                            + stringifyArgs(RewardDetailsArgs::class, arg)
                )
            },
            onNavigateToAllRewards = {
                val arg = RewardListArgs(it)
                navController.navigate(
                    root.route + "/" + RewardList.route + "/"
                            + stringifyArgs(RewardListArgs::class, arg)
                )
            },
            onNavigateToTerms = { navController.navigate(Account.route + "/" + Terms.route) },
            onNavigateToEditProfile = { navController.navigate(Account.route + "/" + EditProfile.route) },
            onNavigateToAllCoupons = {
                // Switch to the rewards tab, keeping each tab's saved state
                navController.navigate(Rewards.route + "/" + RewardsTab.route) {
                    // Pops back to the graph's start destination and saves the state of the popped
                    // screens, so the home stack can be restored when the user switches back.
                    popUpTo(navController.graph.findStartDestination().id) {
                        saveState = true
                    }
                    // Keeps a second copy of the rewards tab from being pushed when it is already
                    // on top.
                    launchSingleTop = true
                    // Restores any state saved earlier for the rewards tab instead of starting it
                    // fresh.
                    restoreState = true
                }
            })
    }
}

/**
 * Registers event details behind a route pattern that must declare an argument named by
 * dataClassText, because that key is what the entry is read with.
 */
fun NavGraphBuilder.eventDetails(navController: NavController, root: Destination) {
    // The !! assumes the entry always has an arguments bundle. The parsed value is handed to the
    // screen without a null check, unlike in eventListing.
    composable(route = root.route + "/" + EventDetails.routeWithArgs) { backStackEntry ->
        val arg = parseArgs(EventDetailsArgs::class, backStackEntry.arguments!!.getString(EventDetails.dataClassText))

        EventDetailsScreen(onNavigateToBackScreen = { navController.navigateUp() }, eventDetailsArgs = arg)
    }
}

fun NavGraphBuilder.eventListing(navController: NavController, root: Destination) {
    // Reads the listing args from the path segment that homeTab appends.
    composable(route = root.route + "/" + EventListing.routeWithArgs) { backStackEntry ->
        val args = parseArgs(EventListingArgs::class, backStackEntry.arguments!!.getString(EventListing.dataClassText))

        // Passing args!! throws if parseArgs returns null. Event clicks push event details under
        // the same root, reusing the format that homeTab uses.
        EventListScreen(
            onClickBack = { navController.navigateUp() },
            onClickEvent = {
                val arg = EventDetailsArgs(it)
                navController.navigate(
                    root.route + "/" + EventDetails.route + "/"
                            + stringifyArgs(EventDetailsArgs::class, arg)
                )
            },
            args = args!!
        )
    }
}

/**
 * Registers the store listing. Its search action pushes the search screen on top, so going back
 * from search returns to the listing.
 */
fun NavGraphBuilder.storeListing(navController: NavController, root: Destination) {
    composable(
        route = root.route + "/" + StoreListing.route,
    ) {
        StoreListingScreen(onClickBack = { navController.navigateUp() }, onClickSearchStore = { navController.navigate(root.route + "/" + StoreSearch.route) })
    }
}

fun NavGraphBuilder.storeSearch(navController: NavController, root: Destination) {
    // Registers store search, which only needs a back action.
    composable(route = root.route + "/" + StoreSearch.route) {
        StoreSearchScreen(onClickBack = { navController.navigateUp() })
    }
}

fun NavGraphBuilder.barcode(navController: NavController, root: Destination) {
    // The trailing lambda is the barcode screen's back action, which pops this entry.
    composable(root.route + "/" + Barcode.route) {
        BarcodeScreen { navController.navigateUp() }
    }
}

fun NavGraphBuilder.inboxListing(navController: NavController, root: Destination) {
    // Registers the inbox list. Its trailing lambda handles a tapped item and opens that item's
    // details under the same root.
    composable(root.route + "/" + InboxListing.route) {
        InboxListScreen(
            onNavigateToBackScreen = { navController.navigateUp() }
        ) {
            // Wraps the tapped item in InboxDetailsArgs so it can be serialized into the details
            // route.
            val arg = InboxDetailsArgs(it)
            navController.navigate(root.route + "/" + InboxDetails.route + "/"
                    + stringifyArgs(InboxDetailsArgs::class, arg))
        }
    }
}

fun NavGraphBuilder.inboxDetails(navController: NavController, root: Destination) {
    // Reads the inbox details args from the segment that inboxListing appends. The !! assumes an
    // arguments bundle is present.
    composable(root.route + "/" + InboxDetails.routeWithArgs) { backStackEntry ->
        val arg = parseArgs(InboxDetailsArgs::class, backStackEntry.arguments!!.getString(InboxDetails.dataClassText))

        // A link tapped in the message is parsed into a Uri and passed with root and navController
        // to processScheme, which decides where to go.
        InboxDetailsScreen(
            inboxDetailsArgs = arg,
            onNavigateToBackScreen = { navController.navigateUp() },
            onSchemeClickListener = { link ->
                processScheme(Uri.parse(link), root, navController)
        })
    }
}

fun NavGraphBuilder.verifyPhone(navController: NavController, root: Destination) {
    // Shown as a dialog over the current screen. Setting usePlatformDefaultWidth to false lets the
    // content set its own width instead of using the platform's dialog width.
    dialog(
        route = root.route + "/" + VerifyPhone.route,
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // Next carries the entered country code and phone number into the OTP dialog as serialized
        // VerifyPhoneOTPArgs.
        VerifyPhoneScreen(
            onClickBack = { navController.navigateUp() },
            onClickNext = { countryCode, phoneNumber ->
                val arg = VerifyPhoneOTPArgs(countryCode, phoneNumber)
                navController.navigate(root.route + "/" + VerifyPhoneOTP.route + "/"
                        + stringifyArgs(VerifyPhoneOTPArgs::class, arg))
            }
        )
    }
}

fun NavGraphBuilder.verifyPhoneOTP(navController: NavController, root: Destination) {
    // A second dialog stacked above the phone dialog. Its args must parse to a non-null value, or
    // args!! throws.
    dialog(
        route = root.route + "/" + VerifyPhoneOTP.routeWithArgs,
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false)
    ) { backStackEntry ->
        val arg = parseArgs(VerifyPhoneOTPArgs::class, backStackEntry.arguments!!.getString(VerifyPhoneOTP.dataClassText))

        VerifyPhoneOTPScreen(
            args = arg!!,
            onClickBack = { navController.navigateUp() },
            onClickNext = {
                navController.navigateUp()
                navController.navigateUp()
            }
        )
    }
}
