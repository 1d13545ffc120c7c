package com.norlelio.thefoodpurveyor.navigation

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.dialog
import androidx.navigation.navArgument
import androidx.navigation.navigation
import com.norlelio.thefoodpurveyor.login.ForgotPasswordScreen
import com.norlelio.thefoodpurveyor.login.LoginOptionsScreen
import com.norlelio.thefoodpurveyor.login.LoginPasswordArgs
import com.norlelio.thefoodpurveyor.login.LoginPasswordScreen
import com.norlelio.thefoodpurveyor.login.LoginThirdPartyScreen
import com.norlelio.thefoodpurveyor.login.LoginWithAppleIDScreen
import com.norlelio.thefoodpurveyor.login.LoginWithFBGoogleScreen
import com.norlelio.thefoodpurveyor.login.ResendVerificationScreen
import com.norlelio.thefoodpurveyor.login.SignUpDetailsArgs
import com.norlelio.thefoodpurveyor.login.SignUpDetailsScreen
import com.norlelio.thefoodpurveyor.login.SignUpDoneArgs
import com.norlelio.thefoodpurveyor.login.SignUpDoneScreen
import com.norlelio.thefoodpurveyor.login.SignUpMobileScreen
import com.norlelio.thefoodpurveyor.login.SignUpOTPArgs
import com.norlelio.thefoodpurveyor.login.SignUpOTPScreen
import com.norlelio.thefoodpurveyor.login.SignUpTermsScreen

/**
 * Nested navigation graph for login and sign up; every screen in it is shown as a dialog.
 *
 * WARNING! Double check arguments - don't mismatch their types, they will crash
 */

@ExperimentalAnimationApi
fun NavGraphBuilder.addLoginTopLevel(navController: NavController) {

    val root = Screen.SignIn
    // The graph is registered under root.route, but it starts at root.createRoute(root). That
    // start route has to equal the route of the first dialog below, or the graph has no start
    // destination.
    navigation(route = root.route, startDestination = root.createRoute(root)) {

        addSignInPhone(navController, root)
    }
}

/**
 * The ExperimentalAnimationApi opt-in carries up to addLoginTopLevel, which calls this function.
 */
@ExperimentalAnimationApi
private fun NavGraphBuilder.addSignInPhone(
    navController: NavController,
    root: Screen
) {

    // Start destination of the nested graph. Its route must stay identical to the startDestination
    // passed in addLoginTopLevel.
    dialog(
        route = root.createRoute(root),
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false)

    ) {
        LoginOptionsScreen(
            signInPhoneAction1_1 = { navController.navigateUp() },
            signInPhoneAction1_2 = signInPhoneAction1_2(navController, root),
            signInPhoneAction1_3 = signInPhoneAction1_3(navController, root),
            signInPhoneAction1_4 = signInPhoneAction1_4(navController, root)
        )
    }

    dialog(
        route = Screen.SignInEmail.createRoute(root),
        arguments = listOf(navArgument("email") { type = NavType.StringType }),
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // Both `!!` throw NullPointerException and crash the dialog if "email" is absent, so every
        // navigation to this route has to supply it as a string to match the declared StringType.
        val email = it.arguments!!.getString("email")!!

        LoginPasswordScreen(
            LoginPasswordArgs(email),
            signInPhoneAction3_1 = signInPhoneAction3_1(navController),
            signInPhoneAction3_2 = signInPhoneAction3_2(navController),
            signInPhoneAction3_3 = signInPhoneAction3_3(navController, root),
            signInPhoneAction3_4 = signInPhoneAction3_4(navController, root),
            signInPhoneAction3_5 = signInPhoneAction3_5(navController, root)
        )
    }

    dialog(
        route = Screen.ResendVerification.createRoute(root),
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        ResendVerificationScreen(
            signInPhoneAction4_1 = signInPhoneAction4_1(navController),
            signInPhoneAction4_2 = signInPhoneAction4_2(navController, root)
        )
    }

    dialog(
        route = Screen.SignInThirdParty.createRoute(root),
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        LoginThirdPartyScreen(
            signInPhoneAction5_1 = signInPhoneAction5_1(navController),
            signInPhoneAction5_2 = signInPhoneAction5_2(navController, root),
            signInPhoneAction5_3 = signInPhoneAction5_3(navController, root)
        )

    }

    dialog(
        route = Screen.SignInFBGoogle.createRoute(root),
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        LoginWithFBGoogleScreen(
            signInPhoneAction6_1 = signInPhoneAction6_1(navController),
            signInPhoneAction6_2 = signInPhoneAction6_2(navController, root),
        )
    }

    dialog(
        route = Screen.SignInAppleID.createRoute(root),
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        LoginWithAppleIDScreen(
            signInPhoneAction7_1 = signInPhoneAction7_1(navController)
        )
    }

    dialog(
        route = Screen.ForgotPassword.createRoute(root),
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        ForgotPasswordScreen(
            signInPhoneAction8_1 = signInPhoneAction8_1(navController),
            signInPhoneAction8_2 = signInPhoneAction8_2(navController, root)
        )
    }

    dialog(
        route = Screen.SignUpAcceptTermsScreen.createRoute(root),
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        SignUpTermsScreen(
            signInPhoneAction9_1 = signInPhoneAction9_1(navController),
            signInPhoneAction9_2 = signInPhoneAction9_2(navController, root)
        )
    }

    dialog(
        route = Screen.SignUpVerifyPhone.createRoute(root),
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        SignUpMobileScreen(
            signInPhoneAction10_1 = signInPhoneAction10_1(navController),
            signInPhoneAction10_2 = signInPhoneAction10_2(navController, root)
        )
    }

    dialog(
        route = Screen.SignUpOTP.createRoute(root),
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // Neither "phoneNumber" nor "otp" is declared in this dialog's arguments list, yet both
        // must be in the back-stack entry's arguments. Otherwise the `!!` here throws.
        val phoneNumber = it.arguments!!.getString("phoneNumber")!!
        val otp = it.arguments!!.getString("otp")!!

        SignUpOTPScreen(
            SignUpOTPArgs(phoneNumber, otp),
            signInPhoneAction11_1 = signInPhoneAction11_1(navController),
            signInPhoneAction11_2 = signInPhoneAction11_2(navController, root)

        )
    }

    dialog(
        route = Screen.SignUpForm.createRoute(root),
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // Needs "phoneNumber" in the back-stack entry's arguments, or the `!!` throws when the
        // dialog opens.
        val phoneNumber = it.arguments!!.getString("phoneNumber")!!

        SignUpDetailsScreen(
            SignUpDetailsArgs(phoneNumber),
            signInPhoneAction12_1 = signInPhoneAction12_1(navController),
            signInPhoneAction12_2 = signInPhoneAction12_2(navController, root)
        )
    }

    dialog(
        route = Screen.SignUpSuccess.createRoute(root),
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // Needs "email" in the back-stack entry's arguments, or the `!!` throws when the dialog
        // opens.
        val email = it.arguments!!.getString("email")!!

        SignUpDoneScreen(
            SignUpDoneArgs(email),
            signInPhoneAction13_1 = signInPhoneAction13_1(navController, root)
        )
    }
}
