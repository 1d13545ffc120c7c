/*
 * Builds the rewards part of the app's navigation graph. addRewardTopLevel nests a graph under the
 * bottom-navigation Rewards route, starts it at the Rewards screen, and fills it with the reward
 * and account destinations, both rooted at Screen.Rewards. addRewardMain registers each reward
 * destination under a given root. It wires every screen callback to either navController.navigate
 * or popBackStack, so the same destinations can be hosted under different roots. Screens that take
 * an id read it back from the back stack entry's arguments.
 */
package com.norlelio.thefoodpurveyor.navigation

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import androidx.navigation.navigation
import com.norlelio.thefoodpurveyor.reward.BitesAllStarScreen
import com.norlelio.thefoodpurveyor.reward.EnterPromoCodeScreen
import com.norlelio.thefoodpurveyor.reward.RewardDetailsArgs
import com.norlelio.thefoodpurveyor.reward.RewardDetailsScreen
import com.norlelio.thefoodpurveyor.reward.RewardListArgs
import com.norlelio.thefoodpurveyor.reward.RewardListScreen
import com.norlelio.thefoodpurveyor.reward.RewardsScreen
import com.norlelio.thefoodpurveyor.reward.TransactionHistoryScreen
import com.norlelio.thefoodpurveyor.reward.VoucherDetailsArgs
import com.norlelio.thefoodpurveyor.reward.VoucherDetailsScreen
import com.norlelio.thefoodpurveyor.reward.VoucherListScreen

fun NavGraphBuilder.addRewardTopLevel(navController: NavController) = navigation(
	startDestination = Screen.Rewards.createRoute(Screen.Rewards),
	route = BottomNavigationScreen.Rewards.route,
) {
	// Both helpers receive Screen.Rewards as root, the same screen used to build the start
	// destination above.
	addRewardMain(navController, Screen.Rewards)
	addAccountMain(navController, Screen.Rewards)
}

/**
 * Each callback closes over root, so every reward destination opened from here builds its route
 * with the same root as the screen that opened it.
 */
fun NavGraphBuilder.addRewardMain(navController: NavController, root: Screen) {
	composable(Screen.Rewards.createRoute(root)) {
		// Sign-in and sign-up routes use Screen.SignIn as their root rather than root, and logout
		// is left as a no-op here.
		RewardsScreen(
			onSignInNav = {
				navController.navigate(Screen.SignIn.createRoute(Screen.SignIn))
			},
			onSignUpNav = {
				navController.navigate(Screen.SignUpAcceptTermsScreen.createRoute(Screen.SignIn))
			},
			onLogoutNav = {},
			onRewardDetailsNav = { rewardId ->
				navController.navigate(Screen.RewardDetails.createRoute(root, rewardId))
			},
			onRewardListNav = { rewardContentTypeId ->
				navController.navigate(Screen.RewardList.createRoute(root, rewardContentTypeId))
			},
			onEnterPromoCodeNav = {
				navController.navigate(Screen.EnterPromoCode.createRoute(root))
			},
			onBitesAllStarNav = {
				navController.navigate(Screen.BitesAllStar.createRoute(root))
			},
			onTransactionHistoryNav = {
				navController.navigate(Screen.TransactionHistory.createRoute(root))
			},
			onVoucherDetailsNav = { voucherId ->
				navController.navigate(Screen.VoucherDetails.createRoute(root, voucherId))
			},
			onVoucherListNav = { navController.navigate(Screen.VoucherList.createRoute(root)) },
		)
	}

	composable(Screen.VoucherDetails.createRoute(root)) {
		// Either !! throws NullPointerException if the entry has no arguments bundle or no
		// voucherId string.
		val voucherId = it.arguments!!.getString("voucherId")!!

		VoucherDetailsScreen(
			VoucherDetailsArgs(voucherId),
			{ navController.popBackStack() },
			{ _, _ -> navController.navigate(Screen.VoucherList.createRoute(root)) },
		)
	}

	// The list opens details and details can open the list, so each navigate pushes another entry
	// and repeated taps keep growing the back stack.
	composable(Screen.VoucherList.createRoute(root)) {
		VoucherListScreen(
			{ navController.popBackStack() },
			{ voucherId -> navController.navigate(Screen.VoucherDetails.createRoute(root, voucherId)) },
		)
	}

	// The navArgument declares rewardId as a string so it is placed in the entry's arguments.
	composable(
		Screen.RewardDetails.createRoute(root), listOf(navArgument("rewardId") { type = NavType.StringType })
	) {
		val rewardId = it.arguments!!.getString("rewardId")!!

		RewardDetailsScreen(
			RewardDetailsArgs(rewardId),
			{ navController.popBackStack() },
			{ navController.navigate(Screen.SignIn.createRoute(Screen.SignIn)) },
		)
	}

	composable(
		Screen.RewardList.createRoute(root), listOf(navArgument("rewardContentTypeId") { type = NavType.StringType })
	) {
		val rewardContentTypeId = it.arguments!!.getString("rewardContentTypeId")!!

		// Picking an item opens RewardDetails under the same root.
		RewardListScreen(
			RewardListArgs(rewardContentTypeId),
			{ navController.popBackStack() },
			{ rewardId -> navController.navigate(Screen.RewardDetails.createRoute(root, rewardId)) },
		)
	}

	// The remaining screens only get a back callback that pops the stack.
	composable(Screen.EnterPromoCode.createRoute(root)) {
		EnterPromoCodeScreen({ navController.popBackStack() })
	}

	composable(Screen.BitesAllStar.createRoute(root)) {
		BitesAllStarScreen({ navController.popBackStack() })
	}

	composable(Screen.TransactionHistory.createRoute(root)) {
		TransactionHistoryScreen(
			{ navController.popBackStack() },
		)
	}
}
