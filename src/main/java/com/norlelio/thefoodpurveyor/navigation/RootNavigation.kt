package com.norlelio.thefoodpurveyor.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.navigation

import com.norlelio.thefoodpurveyor.navigation.account.*
import com.norlelio.thefoodpurveyor.navigation.account.AccountTab
import com.norlelio.thefoodpurveyor.navigation.home.*
import com.norlelio.thefoodpurveyor.navigation.home.HomeTab
import com.norlelio.thefoodpurveyor.navigation.login.*
import com.norlelio.thefoodpurveyor.navigation.login.LoginOptions
import com.norlelio.thefoodpurveyor.navigation.reward.*
import com.norlelio.thefoodpurveyor.navigation.reward.RewardsTab
import com.norlelio.thefoodpurveyor.navigation.shop.*
import com.norlelio.thefoodpurveyor.navigation.shop.ShopTab

/**
 * Hosts one nested graph per top-level destination. The start route "home" opens the home graph,
 * which then shows its own start screen.
 */
@Composable
fun RootNavigation(
    navController: NavHostController,
    modifier: Modifier = Modifier
) {
    // Nested graphs must not reuse this route, because Navigation rejects a child whose route
    // equals its parent graph's route.
    NavHost(
        navController = navController,
        startDestination = Home.route,
        modifier = modifier,
        route = "nav_host_route"
    ) {
        // Registered here and again inside the home, rewards and account graphs, so each of those
        // graphs holds its own login flow.
        addLoginTopLevel(
            navController = navController,
            root = Login
        )
        addHomeTopLevel(
            navController = navController,
            root = Home
        )
        addRewardsTopLevel(
            navController = navController,
            root = Rewards
        )
        addAccountTopLevel(
            navController = navController,
            root = Account
        )
        addShopTopLevel(
            navController = navController,
            root = Shop
        )
    }
}

/**
 * The graph route is always Login.route, while screen routes are prefixed with root.route. Every
 * caller passes Login, which keeps both prefixes the same.
 */
fun NavGraphBuilder.addLoginTopLevel(
    navController: NavController,
    root: Destination
) {
    // Must equal the route that loginOptions registers for this root, for example "login/"
    // followed by LoginOptions.route. Otherwise the graph has no start screen.
    navigation(
        startDestination = root.route + "/" + LoginOptions.route,
        route = Login.route
    ) {
        loginOptions(
            navController = navController,
            rootDestination = root
        )
        loginPassword(
            navController = navController,
            rootDestination = root
        )
        resendVerification(
            navController = navController,
            rootDestination = root
        )
        loginThirdParty(
            navController = navController,
            rootDestination = root
        )
        loginWithFBGoogle(
            navController = navController,
            rootDestination = root
        )
        loginWithAppleId(
            navController = navController,
            rootDestination = root
        )
        forgotPassword(
            navController = navController,
            rootDestination = root
        )
        registerTerms(
            navController = navController,
            rootDestination = root
        )
        registerMobile(
            navController = navController,
            rootDestination = root
        )
        registerMobileOTP(
            navController = navController,
            rootDestination = root
        )
        registerDetails(
            navController = navController,
            rootDestination = root
        )
        registerDone(
            navController = navController,
            rootDestination = root
        )
    }
}

/**
 * Same pattern as the login graph. The graph is named Home.route and its start route is prefixed
 * with root.route, so callers pass Home.
 */
fun NavGraphBuilder.addHomeTopLevel(
    navController: NavController,
    root: Destination
) {
    navigation(
        startDestination = root.route + "/" + HomeTab.route,
        route = Home.route
    ) {
        homeTab(
            navController = navController,
            rootDestination = root
        )
        eventListing(
            navController = navController,
            rootDestination = root
        )
        eventDetails(
            navController = navController,
            rootDestination = root
        )
        storeListing(
            navController = navController,
            rootDestination = root
        )
        storeSearch(
            navController = navController,
            rootDestination = root
        )
        barcode(
            navController = navController,
            rootDestination = root
        )
        inboxListing(
            navController = navController,
            rootDestination = root
        )
        inboxDetails(
            navController = navController,
            rootDestination = root
        )
        verifyPhone(
            navController = navController,
            rootDestination = root
        )
        verifyPhoneOTP(
            navController = navController,
            rootDestination = root
        )
        // A nested login copy. It keeps Login as root, so its start route is "login/" plus
        // LoginOptions.route, not a "home/" route.
        addLoginTopLevel(
            navController = navController,
            root = Login
        )
        // Voucher, reward and contact screens are registered here with Home as root, and again in
        // the rewards graph with Rewards as root, so each graph has its own copies.
        voucherDetails(
            navController = navController,
            rootDestination = root
        )
        voucherSuccess(
            navController = navController,
            rootDestination = root
        )
        voucherList(
            navController = navController,
            rootDestination = root
        )
        rewardDetails(
            navController = navController,
            rootDestination = root
        )
        rewardList(
            navController = navController,
            rootDestination = root
        )
        contactUsPrefilled(
            navController = navController,
            rootDestination = root
        )
    }
}

fun NavGraphBuilder.addRewardsTopLevel(
    navController: NavController,
    root: Destination
) {
    navigation(
        startDestination = root.route + "/" + RewardsTab.route,
        route = Rewards.route
    ) {
        rewardsTab(
            navController = navController,
            rootDestination = root
        )
        voucherDetails(
            navController = navController,
            rootDestination = root
        )
        voucherSuccess(
            navController = navController,
            rootDestination = root
        )
        voucherList(
            navController = navController,
            rootDestination = root
        )
        rewardDetails(
            navController = navController,
            rootDestination = root
        )
        rewardList(
            navController = navController,
            rootDestination = root
        )
        enterPromoCode(
            navController = navController,
            rootDestination = root
        )
        bitesAllStar(
            navController = navController,
            rootDestination = root
        )
        transactionHistory(
            navController = navController,
            rootDestination = root
        )
        // A nested login copy, built the same way as in the home graph.
        addLoginTopLevel(
            navController = navController,
            root = Login
        )
        contactUsPrefilled(
            navController = navController,
            rootDestination = root
        )
    }
}

fun NavGraphBuilder.addAccountTopLevel(
    navController: NavController,
    root: Destination
) {
    navigation(
        startDestination = root.route + "/" + AccountTab.route,
        route = Account.route
    ) {
        accountTab(
            navController = navController,
            rootDestination = root
        )
        faqs(
            navController = navController,
            rootDestination = root
        )
        terms(
            navController = navController,
            rootDestination = root
        )
        contactUs(
            navController = navController,
            rootDestination = root
        )
        contactUsPrefilled(
            navController = navController,
            rootDestination = root
        )
        about(
            navController = navController,
            rootDestination = root
        )
        myProfile(
            navController = navController,
            rootDestination = root
        )
        resetPassword(
            navController = navController,
            rootDestination = root
        )
        editProfile(
            navController = navController,
            rootDestination = root
        )
        notificationSettings(
            navController = navController,
            rootDestination = root
        )
        deleteAccount(
            navController = navController,
            rootDestination = root
        )
        addLoginTopLevel(
            navController = navController,
            root = Login
        )
        // transactionHistory is registered in both the rewards and account graphs, each time with
        // that graph's root.
        transactionHistory(
            navController = navController,
            rootDestination = root
        )
    }
}

fun NavGraphBuilder.addShopTopLevel(
    navController: NavController,
    root: Destination
) {
    // Holds only the shop tab. Its start route is "shop/" plus ShopTab.route.
    navigation(
        startDestination = root.route + "/" + ShopTab.route,
        route = Shop.route
    ) {
        shopTab(
            navController = navController,
            rootDestination = root
        )
    }
}
