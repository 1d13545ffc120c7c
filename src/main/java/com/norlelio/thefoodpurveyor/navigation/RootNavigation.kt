/*
 * Builds the app's whole navigation graph under one NavHost. RootNavigation registers five nested
 * graphs: login, home, rewards, account and shop. Each one comes from an add…TopLevel extension
 * that wraps screen builders in a navigation block. Every builder gets the same NavController, so
 * all screens share one back stack, along with a root Destination. A nested graph's route comes
 * from its fixed destination object, while its start destination is root.route, then a slash, then
 * its tab's route.
 */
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
 * Installs the graph on the given controller and passes modifier unchanged to NavHost.
 */
@Composable
fun RootNavigation(
    navController: NavHostController,
    modifier: Modifier = Modifier
) {
    // Home.route names the nested home graph rather than a screen, so launch resolves further to
    // that graph's own start, "home/" followed by HomeTab.route.
    NavHost(
        navController = navController,
        startDestination = Home.route,
        modifier = modifier,
        route = "nav_host_route"
    ) {
        // Top-level login graph; with root = Login, its start destination becomes "login/"
        // followed by LoginOptions.route.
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
 * The graph route is always Login.route whatever root is, while the start route and the screen
 * builders take root, so callers pass Login to keep the two consistent.
 */
fun NavGraphBuilder.addLoginTopLevel(
    navController: NavController,
    root: Destination
) {
    // loginOptions must register exactly root.route + "/" + LoginOptions.route, or this graph has
    // no matching start destination.
    navigation(
        startDestination = root.route + "/" + LoginOptions.route,
        route = Login.route
    ) {
        loginOptions(
            navController = navController,
            root = root
        )
        loginPassword(
            navController = navController,
            root = root
        )
        resendVerification(
            navController = navController,
            root = root
        )
        loginThirdParty(
            navController = navController,
            root = root
        )
        loginWithFBGoogle(
            navController = navController,
            root = root
        )
        loginWithAppleId(
            navController = navController,
            root = root
        )
        forgotPassword(
            navController = navController,
            root = root
        )
        registerTerms(
            navController = navController,
            root = root
        )
        registerMobile(
            navController = navController,
            root = root
        )
        registerMobileOTP(
            navController = navController,
            root = root
        )
        registerDetails(
            navController = navController,
            root = root
        )
        registerDone(
            navController = navController,
            root = root
        )
    }
}

/**
 * Adds the home graph under Home.route; the start route and screen builders take root, so its
 * caller passes Home.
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
            root = root
        )
        eventListing(
            navController = navController,
            root = root
        )
        eventDetails(
            navController = navController,
            root = root
        )
        storeListing(
            navController = navController,
            root = root
        )
        storeSearch(
            navController = navController,
            root = root
        )
        barcode(
            navController = navController,
            root = root
        )
        inboxListing(
            navController = navController,
            root = root
        )
        inboxDetails(
            navController = navController,
            root = root
        )
        verifyPhone(
            navController = navController,
            root = root
        )
        verifyPhoneOTP(
            navController = navController,
            root = root
        )
        // Nests a copy of the login graph inside home, built with root = Login rather than this
        // graph's root, so its start is "login/" + LoginOptions.route here as well.
        addLoginTopLevel(
            navController = navController,
            root = Login
        )
        // These voucher and reward screens are registered here with the home root and again in the
        // rewards graph with the rewards root, so each graph holds its own copy.
        voucherDetails(
            navController = navController,
            root = root
        )
        voucherSuccess(
            navController = navController,
            root = root
        )
        voucherList(
            navController = navController,
            root = root
        )
        rewardDetails(
            navController = navController,
            root = root
        )
        rewardList(
            navController = navController,
            root = root
        )
        // contactUsPrefilled is registered in the home, rewards and account graphs, each time with
        // that graph's root.
        contactUsPrefilled(
            navController = navController,
            root = root
        )
    }
}

/**
 * Adds the rewards graph under Rewards.route; with root = Rewards, the start is "rewards/" +
 * RewardsTab.route.
 */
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
            root = root
        )
        voucherDetails(
            navController = navController,
            root = root
        )
        voucherSuccess(
            navController = navController,
            root = root
        )
        voucherList(
            navController = navController,
            root = root
        )
        rewardDetails(
            navController = navController,
            root = root
        )
        rewardList(
            navController = navController,
            root = root
        )
        enterPromoCode(
            navController = navController,
            root = root
        )
        bitesAllStar(
            navController = navController,
            root = root
        )
        // transactionHistory is registered again in the account graph, with root = Account there.
        transactionHistory(
            navController = navController,
            root = root
        )
        // Another nested login copy; its start route stays "login/" + LoginOptions.route,
        // independent of the rewards root.
        addLoginTopLevel(
            navController = navController,
            root = Login
        )
        contactUsPrefilled(
            navController = navController,
            root = root
        )
    }
}

/**
 * Adds the account graph under Account.route; with root = Account, the start is "account/" +
 * AccountTab.route.
 */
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
            root = root
        )
        faqs(
            navController = navController,
            root = root
        )
        terms(
            navController = navController,
            root = root
        )
        contactUs(
            navController = navController,
            root = root
        )
        contactUsPrefilled(
            navController = navController,
            root = root
        )
        about(
            navController = navController,
            root = root
        )
        myProfile(
            navController = navController,
            root = root
        )
        resetPassword(
            navController = navController,
            root = root
        )
        editProfile(
            navController = navController,
            root = root
        )
        notificationSettings(
            navController = navController,
            root = root
        )
        deleteAccount(
            navController = navController,
            root = root
        )
        addLoginTopLevel(
            navController = navController,
            root = Login
        )
        transactionHistory(
            navController = navController,
            root = root
        )
    }
}

/**
 * Adds the shop graph under Shop.route with shopTab as its only screen, so shopTab must register
 * root.route + "/" + ShopTab.route for the graph to have a start.
 */
fun NavGraphBuilder.addShopTopLevel(
    navController: NavController,
    root: Destination
) {
    navigation(
        startDestination = root.route + "/" + ShopTab.route,
        route = Shop.route
    ) {
        shopTab(
            navController = navController,
            root = root
        )
    }
}
