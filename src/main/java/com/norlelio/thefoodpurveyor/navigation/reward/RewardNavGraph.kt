/*
 * Registers the rewards-area destinations on a NavGraphBuilder, prefixing every route with the
 * caller's root destination route. Each extension adds a composable, or a dialog for voucher
 * success, that builds remembered navigation lambdas and hands them to a screen composable.
 * Arguments travel inside the route. stringifyArgs turns an args data class into a path segment,
 * and the target reads it back with parseArgs from the back-stack entry's arguments under the
 * destination's dataClassText key. Because the lambdas build targets from the same root, the
 * target destinations must be registered with that root, or navigate finds no matching route.
 */
package com.norlelio.thefoodpurveyor.navigation.reward

import androidx.compose.runtime.remember
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import com.norlelio.thefoodpurveyor.manager_srm.ContactUsSubject
import com.norlelio.thefoodpurveyor.navigation.Destination
import com.norlelio.thefoodpurveyor.navigation.Login
import com.norlelio.thefoodpurveyor.navigation.account.ContactUsPrefilled
import com.norlelio.thefoodpurveyor.navigation.login.LoginPassword
import com.norlelio.thefoodpurveyor.navigation.login.RegisterTerms
import com.norlelio.thefoodpurveyor.navigation.parseArgs
import com.norlelio.thefoodpurveyor.navigation.stringifyArgs
import com.norlelio.thefoodpurveyor.reward.BitesAllStarScreen
import com.norlelio.thefoodpurveyor.reward.EnterPromoCodeScreen
import com.norlelio.thefoodpurveyor.reward.RewardDetailsScreen
import com.norlelio.thefoodpurveyor.reward.RewardListScreen
import com.norlelio.thefoodpurveyor.reward.RewardsScreen
import com.norlelio.thefoodpurveyor.reward.TransactionHistoryScreen
import com.norlelio.thefoodpurveyor.reward.VoucherDetailsScreen
import com.norlelio.thefoodpurveyor.reward.VoucherListScreen
import com.norlelio.thefoodpurveyor.reward.VoucherSuccessScreen

/**
 * Builds the rewards tab landing screen and maps each of its eleven click callbacks to a
 * navigation target, or to an empty lambda where no target is wired.
 */
fun NavGraphBuilder.rewardsTab(navController: NavController, root: Destination) {
    composable(root.route + "/" + RewardsTab.route) {
        // Each lambda is remembered so RewardsScreen receives the same instance across
        // recompositions. It is rebuilt only when its keys change. Login sits outside the root
        // prefix and passes a literal "-" as LoginPassword's path segment.
        val onLogin = remember(navController) {
            { navController.navigate(Login.route + "/" + LoginPassword.route + "/-") }
        }
        val onRegister = remember(navController) {
            { navController.navigate(Login.route + "/" + RegisterTerms.route) }
        }
        // No action attached yet
        val onViewQrCode = remember { {} }
        // Keyed on root as well as navController, because the captured route string includes
        // root.route. For reward "42", the target is root.route + "/" + RewardDetails.route + "/"
        // + the stringified RewardDetailsArgs("42"), which rewardDetails parses back.
        val onRewardClick = remember(navController, root) {
            { rewardId: String -> navController.navigate(root.route + "/" + RewardDetails.route + "/" + stringifyArgs(RewardDetails.RewardDetailsArgs::class, RewardDetails.RewardDetailsArgs(rewardId))) }
        }
        // The content type id travels in RewardListArgs, which the rewardList destination parses
        // to decide what to list.
        val onRewardListClick = remember(navController, root) {
            { rewardContentTypeId: String -> navController.navigate(root.route + "/" + RewardList.route + "/" + stringifyArgs(RewardList.RewardListArgs::class, RewardList.RewardListArgs(rewardContentTypeId))) }
        }
        val onEnterPromoCode = remember(navController, root) {
            { navController.navigate(root.route + "/" + EnterPromoCode.route) }
        }
        val onBitesAllStarClick = remember(navController, root) {
            { navController.navigate(root.route + "/" + BitesAllStar.route) }
        }
        val onTransactionHistoryClick = remember(navController, root) {
            { navController.navigate(root.route + "/" + TransactionHistory.route) }
        }
        // Builds the same route as voucherList's voucher click, so both screens open one
        // voucherDetails destination.
        val onVoucherClick = remember(navController, root) {
            { voucherId: String -> navController.navigate(root.route + "/" + VoucherDetails.route + "/" + stringifyArgs(VoucherDetails.VoucherDetailsArgs::class, VoucherDetails.VoucherDetailsArgs(voucherId))) }
        }
        val onVoucherListClick = remember(navController, root) {
            { navController.navigate(root.route + "/" + VoucherList.route) }
        }
        // No action attached yet
        val onFeaturedProductClick = remember { {} }
        RewardsScreen(
            onClickSignIn = onLogin,
            onClickSignUp = onRegister,
            onClickBanner = onViewQrCode,
            onClickReward = onRewardClick,
            onClickSeeAllRewards = onRewardListClick,
            onClickEnterPromoCode = onEnterPromoCode,
            onClickBitesAllStar = onBitesAllStarClick,
            onClickTransactionHistory = onTransactionHistoryClick,
            onClickVoucher = onVoucherClick,
            onClickSeeAllVouchers = onVoucherListClick,
            onClickRewardTab = onFeaturedProductClick,
        )
    }
}

/**
 * Shows one voucher, parsed from the route. It wires cancellation to the prefilled Contact Us form
 * and redemption to the success dialog.
 */
fun NavGraphBuilder.voucherDetails(navController: NavController, root: Destination) {
    composable(root.route + "/" + VoucherDetails.routeWithArgs) {
        // Both non-null assertions throw if the entry has no arguments or parseArgs returns null,
        // so this destination must be reached through a route built with stringifyArgs.
        val navArg: VoucherDetails.VoucherDetailsArgs =
            parseArgs(
                VoucherDetails.VoucherDetailsArgs::class,
                navArgString = it.arguments!!.getString(VoucherDetails.dataClassText)
            )!!
        val onBack: () -> Unit = remember(navController) { {
            navController.navigateUp()
        } }
        // The voucher number may be null; it goes into the prefilled Contact Us args as voucherId,
        // with the CANCEL_VOUCHER subject.
        val onCancelVoucher = remember(navController, root) { { voucherNo: String? ->
            navController.navigate(root.route + "/" + ContactUsPrefilled.route + "/" + stringifyArgs(ContactUsPrefilled.ContactUsPrefilledArgs::class, ContactUsPrefilled.ContactUsPrefilledArgs(subject = ContactUsSubject.CANCEL_VOUCHER.value, voucherId = voucherNo)))
        } }
        // The screen's analytics flag is stored in the success args as isOnlineVoucher.
        val onVoucherSuccess = remember(navController, root) { { voucherNo: String, shouldTriggerAnalytics: Boolean ->
            val successArgs = stringifyArgs(VoucherSuccess.VoucherSuccessArgs::class, VoucherSuccess.VoucherSuccessArgs(voucherNo = voucherNo, isOnlineVoucher = shouldTriggerAnalytics))
            // Popping the details screen first makes the dialog sit on whatever opened the
            // details, so dismissing it skips the details. Calling navigateUp after navigate would
            // instead pop the dialog just pushed.
            navController.navigateUp()
            navController.navigate(root.route + "/" + VoucherSuccess.route + "/" + successArgs)
        } }
        VoucherDetailsScreen(navArg, onBack, onCancelVoucher, onVoucherSuccess)
    }
}

fun NavGraphBuilder.voucherSuccess(navController: NavController, root: Destination) {
    // Registered as a dialog, so it is drawn over the previous destination instead of replacing
    // it. Turning off usePlatformDefaultWidth lets the content set its own width.
    dialog(
        root.route + "/" + VoucherSuccess.routeWithArgs,
        dialogProperties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        val navArg: VoucherSuccess.VoucherSuccessArgs =
            parseArgs(
                VoucherSuccess.VoucherSuccessArgs::class,
                navArgString = it.arguments!!.getString(VoucherSuccess.dataClassText)
            )!!
        // Pops the dialog, returning to the screen beneath it.
        val onBack: () -> Unit = remember(navController) { {
            navController.navigateUp()
        } }
        VoucherSuccessScreen(navArg, onBack)
    }
}

/**
 * Voucher list with only back and voucher selection. The selection route matches the tab's, so
 * both lead to voucherDetails.
 */
fun NavGraphBuilder.voucherList(navController: NavController, root: Destination) {
    composable(root.route + "/" + VoucherList.route) {
        val onBack: () -> Unit = remember(navController) {
            {
                navController.navigateUp()
            }
        }
        val onVoucherClick = remember(navController, root) {
            { voucherId: String -> navController.navigate(root.route + "/" + VoucherDetails.route + "/" + stringifyArgs(VoucherDetails.VoucherDetailsArgs::class, VoucherDetails.VoucherDetailsArgs(voucherId))) }
        }
        VoucherListScreen(
            onClickBack = onBack,
            onClickVoucher = onVoucherClick,
        )
    }
}

/**
 * Reward detail screen, with its args parsed from the route the same way as voucherDetails. A
 * missing or unparsable argument string crashes on the non-null assertions.
 */
fun NavGraphBuilder.rewardDetails(navController: NavController, root: Destination) {
    composable(
        root.route + "/" + RewardDetails.routeWithArgs
    ) {
        val navArg: RewardDetails.RewardDetailsArgs =
            parseArgs(
                RewardDetails.RewardDetailsArgs::class,
                navArgString = it.arguments!!.getString(RewardDetails.dataClassText)
            )!!
        val onBack: () -> Unit = remember(navController) { {
            navController.navigateUp()
        } }
        // The screen passes a String here, but the lambda ignores it and always opens the same
        // login route as the tab's sign-in.
        val onLogin = remember(navController) { { _: String ->
            navController.navigate(Login.route + "/" + LoginPassword.route + "/-")
        } }
        RewardDetailsScreen(navArg, onBack, onLogin)
    }
}

/**
 * Lists rewards for the content type carried in RewardListArgs. Its items open the same
 * rewardDetails destination as the tab.
 */
fun NavGraphBuilder.rewardList(navController: NavController, root: Destination) {
    composable(
        root.route + "/" + RewardList.routeWithArgs
    ) {
        val navArg: RewardList.RewardListArgs =
            parseArgs(
                RewardList.RewardListArgs::class,
                navArgString = it.arguments!!.getString(RewardList.dataClassText)
            )!!
        val onBack: () -> Unit = remember(navController) { {
            navController.navigateUp()
        } }
        // The list item's content id is used as the reward id in RewardDetailsArgs.
        val onRewardClick = remember(navController, root) { { contentItemId: String ->
            navController.navigate(root.route + "/" + RewardDetails.route + "/" + stringifyArgs(RewardDetails.RewardDetailsArgs::class, RewardDetails.RewardDetailsArgs(contentItemId)))
        } }
        RewardListScreen(navArg, onBack, onRewardClick)
    }
}

/**
 * Promo code entry screen, reached from the tab without arguments. Its only exit is navigateUp.
 */
fun NavGraphBuilder.enterPromoCode(navController: NavController, root: Destination) {
    composable(root.route + "/" + EnterPromoCode.route) {
        val onBack: () -> Unit = remember(navController) { {
            navController.navigateUp()
        } }

        EnterPromoCodeScreen(onClickBack = onBack)
    }
}

/**
 * Screen reached from the tab's BitesAllStar callback without arguments. Its only navigation is
 * back.
 */
fun NavGraphBuilder.bitesAllStar(navController: NavController, root: Destination) {
    composable(root.route + "/" + BitesAllStar.route) {
        val onBack: () -> Unit = remember(navController) { {
            navController.navigateUp()
        } }

        BitesAllStarScreen(onClickBack = onBack)
    }
}

/**
 * Transaction history screen, reached from the tab without arguments. Back pops it with
 * navigateUp.
 */
fun NavGraphBuilder.transactionHistory(navController: NavController, root: Destination) {
    composable(root.route + "/" + TransactionHistory.route) {
        val onBack: () -> Unit = remember(navController) { {
            navController.navigateUp()
        } }

        TransactionHistoryScreen(onClickBack = onBack)
    }
}
