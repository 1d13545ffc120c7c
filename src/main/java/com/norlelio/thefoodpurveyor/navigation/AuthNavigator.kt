/*
 * Builds the login and sign-up flow as a nested navigation graph whose twelve destinations are
 * each drawn as a dialog. addLoginTopLevel opens the nested graph under Screen.SignIn and hands
 * off to addSignInPhone, which declares every dialog with routes made by createRoute from that
 * same root. Each screen gets click callbacks from helper functions that share one NavController,
 * plus the root where they need it, so every move between dialogs goes through that controller.
 * Screens that need input read it from the back stack entry's arguments bundle and wrap it in an
 * Args object.
 */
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

    // The root is passed to every createRoute call and to most callback helpers, so the graph's
    // own route and all its destination routes are built from Screen.SignIn.
    val root = Screen.SignIn
    // startDestination must equal the route of a destination declared inside this block. The first
    // dialog in addSignInPhone builds its route with the same root.createRoute(root) call, so
    // changing only one of the two would leave the start without a match.
    navigation(route = root.route, startDestination = root.createRoute(root)) {

        addSignInPhone(navController, root)
    }
}

/**
 * Declares all twelve dialog destinations of the flow. Each dialog's content only wires a screen
 * to callbacks from helper functions, and those helpers decide where a click navigates.
 */
@ExperimentalAnimationApi
private fun NavGraphBuilder.addSignInPhone(
    navController: NavController,
    root: Screen
) {

    // Setting usePlatformDefaultWidth to false drops the platform's default dialog width, so the
    // screen content controls its own size. Every dialog below uses the same setting.
    dialog(
        route = root.createRoute(root),
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false)

    ) {
        // Only this screen's back action calls navigateUp inline. The other screens get their back
        // callbacks from helper functions.
        LoginOptionsScreen(
            onClickBack = { navController.navigateUp() },
            onClickSignInWithEmail = loginOptionsSignInWithEmail(navController, root),
            onClickSignInThirdParty = loginOptionsSignInThirdParty(navController, root),
            onClickDisagree = loginOptionsDisagree(navController, root)
        )
    }

    dialog(
        route = Screen.SignInEmail.createRoute(root),
        arguments = listOf(navArgument("email") { type = NavType.StringType }),
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // The email argument is declared as a string type. If the entry has no arguments bundle or
        // no email key, the double-bang assertions throw, and the app crashes when it opens this
        // dialog.
        val email = it.arguments!!.getString("email")!!

        LoginPasswordScreen(
            LoginPasswordArgs(email),
            onBack = loginPasswordBack(navController),
            onLoginSuccess = loginPasswordSuccess(navController),
            onCancel = loginPasswordCancel(navController, root),
            onClickForgotPassword = loginPasswordForgotPassword(navController, root),
            onClickResendVerification = loginPasswordResendVerification(navController, root)
        )
    }

    dialog(
        route = Screen.ResendVerification.createRoute(root),
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // Unlike ForgotPassword and the FB/Google dialog, this screen's OK callback is built with
        // the root as well as the controller.
        ResendVerificationScreen(
            onClickBack = resendVerificationBack(navController),
            onClickOK = resendVerificationOK(navController, root)
        )
    }

    dialog(
        route = Screen.SignInThirdParty.createRoute(root),
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        LoginThirdPartyScreen(
            onClickBack = loginThirdPartyBack(navController),
            onClickSignInFBGoogle = loginThirdPartySignInFBGoogle(navController, root),
            onClickSignInAppleID = loginThirdPartySignInAppleID(navController, root)
        )

    }

    dialog(
        route = Screen.SignInFBGoogle.createRoute(root),
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        LoginWithFBGoogleScreen(
            onClickBack = loginWithFBGoogleBack(navController),
            onClickOK = loginWithFBGoogleOK(navController, root),
        )
    }

    dialog(
        route = Screen.SignInAppleID.createRoute(root),
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // This screen gets only a back callback. It has no OK or next action wired to navigation
        // here.
        LoginWithAppleIDScreen(
            onBackClick = loginWithAppleIDBack(navController)
        )
    }

    dialog(
        route = Screen.ForgotPassword.createRoute(root),
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        ForgotPasswordScreen(
            onClickBack = forgotPasswordBack(navController),
            onClickOK = forgotPasswordOK(navController, root)
        )
    }

    dialog(
        route = Screen.SignUpAcceptTermsScreen.createRoute(root),
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        SignUpTermsScreen(
            onClickDisagree = signUpTermsDisagree(navController),
            onClickAgree = signUpTermsAgree(navController, root)
        )
    }

    dialog(
        route = Screen.SignUpVerifyPhone.createRoute(root),
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        SignUpMobileScreen(
            onClickBack = signUpMobileBack(navController),
            onClickNext = signUpMobileNext(navController, root)
        )
    }

    dialog(
        route = Screen.SignUpOTP.createRoute(root),
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // No navArgument list is declared for this destination, yet two string keys are read. The
        // !! operator throws if the bundle is missing or if either phoneNumber or otp is absent.
        val phoneNumber = it.arguments!!.getString("phoneNumber")!!
        val otp = it.arguments!!.getString("otp")!!

        SignUpOTPScreen(
            SignUpOTPArgs(phoneNumber, otp),
            onClickBack = signUpOTPBack(navController),
            onClickNext = signUpOTPNext(navController, root)

        )
    }

    dialog(
        route = Screen.SignUpForm.createRoute(root),
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // The phone number read here is the only input passed to the details form through
        // SignUpDetailsArgs. A missing key crashes the same way as the OTP dialog above.
        val phoneNumber = it.arguments!!.getString("phoneNumber")!!

        SignUpDetailsScreen(
            SignUpDetailsArgs(phoneNumber),
            onClickBack = signUpDetailsBack(navController),
            onClickRegister = signUpDetailsRegister(navController, root)
        )
    }

    dialog(
        route = Screen.SignUpSuccess.createRoute(root),
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // The success dialog reads an email rather than the phone number used by the earlier
        // sign-up steps. Whatever navigates here must supply that email argument.
        val email = it.arguments!!.getString("email")!!

        // This screen has only an OK callback and no back handler. The helper built with the root
        // decides where the flow goes after sign-up completes.
        SignUpDoneScreen(
            SignUpDoneArgs(email),
            onClickOK = signUpDoneOK(navController, root)
        )
    }
}
