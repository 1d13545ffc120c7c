/*
 * Builds the account section of the Compose navigation graph as a nested graph under the Account
 * bottom-navigation route, with the Account screen as its start. addAccountTopLevel creates that
 * nested graph and fills it by calling addAccountMain and addRewardMain, passing Screen.Account as
 * the root. addAccountMain registers the account hub and its FAQs, Terms, About and My Profile
 * pages as ordinary destinations, and registers Contact Us, Reset Password, Edit Profile and
 * Notification Settings as dialogs. Every destination gets the shared NavController: forward
 * clicks navigate to a route built with createRoute, and back clicks call navigateUp.
 */
package com.norlelio.thefoodpurveyor.navigation

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import androidx.navigation.navigation
import androidx.compose.ui.window.DialogProperties

import com.norlelio.thefoodpurveyor.account.AboutScreen
import com.norlelio.thefoodpurveyor.account.AccountScreen
import com.norlelio.thefoodpurveyor.account.ContactUsArgs
import com.norlelio.thefoodpurveyor.account.ContactUsScreen
import com.norlelio.thefoodpurveyor.account.EditProfileScreen
import com.norlelio.thefoodpurveyor.account.FAQsScreen
import com.norlelio.thefoodpurveyor.account.MyProfileScreen
import com.norlelio.thefoodpurveyor.account.NotificationSettingsScreen
import com.norlelio.thefoodpurveyor.account.ResetPasswordScreen
import com.norlelio.thefoodpurveyor.account.TermsScreen

/**
 * The startDestination has to equal a route registered inside this block; with root =
 * Screen.Account it matches the hub route that addAccountMain registers through
 * Screen.Account.createRoute(root).
 */
fun NavGraphBuilder.addAccountTopLevel(navController: NavController) {
    navigation(
        route = BottomNavigationScreen.Account.route,
        startDestination = Screen.Account.createRoute(Screen.Account)
    ) {
        // Both helpers add destinations to the same nested graph and receive the same controller
        // and root.
        addAccountMain(navController, Screen.Account)
        addRewardMain(navController, Screen.Account)
    }
}

/**
 * root is passed to createRoute for each destination registered here and for each navigate call
 * that stays in this section, so the target route string matches one registered with the same
 * root.
 */
fun NavGraphBuilder.addAccountMain(navController: NavController, root: Screen) {

    composable(route = Screen.Account.createRoute(root)) {
        // Sign-in and sign-up build their routes with Screen.SignIn as the root, not root, so they
        // point at destinations outside this root. Cancel Voucher and Request Profile Update both
        // open the prefilled contact dialog with a fixed subject, false for the voucher-details
        // flag, and null voucher name and code.
        AccountScreen(
            signInClick = {
                navController.navigate(Screen.SignIn.createRoute(Screen.SignIn))
            },
            signUpClick = {
                navController.navigate(Screen.SignUpAcceptTermsScreen.createRoute(Screen.SignIn))
            },
            onFaqsClick = { navController.navigate(Screen.FAQs.createRoute(root)) },
            onTermsClick = { navController.navigate(Screen.Terms.createRoute(root)) },
            onContactUsClick = { navController.navigate(Screen.ContactUs.createRoute(root)) },
            onAboutClick = { navController.navigate(Screen.About.createRoute(root)) },
            onCancelVoucherClick = {
                navController.navigate(
                    Screen.ContactUsPrefilled.createRoute(
                        root,
                        "Cancel Voucher",
                        false,
                        null,
                        null
                    )
                )
            },
            onRequestProfileUpdateClick = {
                navController.navigate(
                    Screen.ContactUsPrefilled.createRoute(
                        root,
                        "Request Profile Update",
                        false,
                        null,
                        null
                    )
                )
            },
            onMyProfileClick = {
                navController.navigate(
                    Screen.MyProfile.createRoute(root)
                )
            },
            onTransactionHistoryClick = {
                navController.navigate(
                    Screen.TransactionHistory.createRoute(root)
                )
            },
            onNotificationSettingsClick = {
                navController.navigate(
                    Screen.NotificationSettings.createRoute(root)
                )
            }
        )
    }

    // FAQs Screen
    composable(route = Screen.FAQs.createRoute(root)) {
        // FAQs is also reachable from either contact dialog through onViewFaqsClick.
        FAQsScreen(
            onBackClick = { navController.navigateUp() }
        )
    }

    // Terms Screen
    composable(route = Screen.Terms.createRoute(root)) {
        TermsScreen(
            onBackClick = { navController.navigateUp() }
        )
    }

    // Contact Us Prefilled Screen
    dialog(
        route = Screen.ContactUsPrefilled.createRoute(root),
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // arguments!! throws if the back stack entry carries no argument bundle; all four values,
        // including the flag, are read as strings.
        val subject = it.arguments!!.getString("subject")
        val isFromVoucherDetails = it.arguments!!.getString("isFromVoucherDetails")
        val voucherName = it.arguments!!.getString("voucherName")
        val voucherCode = it.arguments!!.getString("voucherCode")
        // only the exact string "true" counts as true, anything else (including a missing arg) is false
        val isFromVoucherConverted = isFromVoucherDetails == "true"
        // subject!! throws if the subject argument is missing; each prefilled navigation in this
        // file passes a string literal as the subject, for example "Cancel Voucher".
        ContactUsScreen(
            args = ContactUsArgs(
                subject = subject!!,
                isFromVoucherDetails = isFromVoucherConverted,
                voucherName = voucherName,
                voucherCode = voucherCode
            ),
            onBackClick = {
                navController.navigateUp()
            },
            onViewFaqsClick = { navController.navigate(Screen.FAQs.createRoute(root)) }
        )
    }

    // Contact Us Screen
    dialog(
        route = Screen.ContactUs.createRoute(root),
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // The plain Contact Us dialog reuses ContactUsScreen with an empty subject, the voucher
        // flag off and no voucher name or code, so it needs no route arguments.
        ContactUsScreen(
            args = ContactUsArgs(
                subject = "",
                isFromVoucherDetails = false,
                voucherName = null,
                voucherCode = null
            ),
            onBackClick = {
                navController.navigateUp()
            },
            onViewFaqsClick = { navController.navigate(Screen.FAQs.createRoute(root)) }
        )
    }

    // About Screen
    composable(route = Screen.About.createRoute(root)) {
        // About only offers a way back, through navigateUp.
        AboutScreen(
            onBackClick = { navController.navigateUp() }
        )
    }

    // My Profile Screen
    composable(route = Screen.MyProfile.createRoute(root)) {
        // Changing email or name does not open an editor; it sends the user to the same prefilled
        // "Request Profile Update" contact dialog as the account hub.
        MyProfileScreen(
            onBackClick = { navController.navigateUp() },
            onChangeEmailOrNameClick = {
                navController.navigate(
                    Screen.ContactUsPrefilled.createRoute(
                        root,
                        "Request Profile Update",
                        false,
                        null,
                        null
                    )
                )
            },
            onEditProfileClick = {
                navController.navigate(
                    Screen.EditProfile.createRoute(root)
                )
            },
            onResetPasswordClick = {
                navController.navigate(
                    Screen.ResetPassword.createRoute(root)
                )
            }
        )
    }

    // Reset password Screen
    dialog(
        route = Screen.ResetPassword.createRoute(root),
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // Like the other dialogs here, usePlatformDefaultWidth = false lets the dialog size itself
        // instead of taking the platform's default dialog width.
        ResetPasswordScreen(
            onBackClick = { navController.navigateUp() }
        )
    }

    // Edit Profile Screen
    dialog(
        route = Screen.EditProfile.createRoute(root),
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // Edit Profile is a dialog opened from My Profile, and navigateUp returns to it.
        EditProfileScreen(
            onBackClick = { navController.navigateUp() }
        )
    }

    // Notification Settings Screen
    dialog(
        route = Screen.NotificationSettings.createRoute(root),
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // Notification Settings opens from the account hub and closes with navigateUp.
        NotificationSettingsScreen(
            onBackClick = { navController.navigateUp() }
        )
    }

}
