/*
 * Registers the sign-in and sign-up flow as full-width dialog destinations on a NavGraphBuilder,
 * with every route prefixed by the caller's root route so the whole flow can sit under any parent
 * destination. Each builder function declares one dialog, reads any argument carried in its route,
 * and gives its screen remembered callbacks that move on by building the next dialog's route
 * string. Data passes between dialogs as an args class serialized by stringifyArgs into the last
 * route segment and read back with parseArgs. Several callbacks reshape the back stack with
 * popUpTo so a finished step is replaced rather than stacked, and finishing sign-up clears back to
 * the Login entry.
 */
package com.norlelio.thefoodpurveyor.navigation.login

import androidx.compose.runtime.remember
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.dialog
import com.norlelio.thefoodpurveyor.login.ForgotPasswordScreen
import com.norlelio.thefoodpurveyor.login.LoginOptionsScreen
import com.norlelio.thefoodpurveyor.login.LoginPasswordScreen
import com.norlelio.thefoodpurveyor.login.LoginThirdPartyScreen
import com.norlelio.thefoodpurveyor.login.LoginWithAppleIDScreen
import com.norlelio.thefoodpurveyor.login.LoginWithFBGoogleScreen
import com.norlelio.thefoodpurveyor.login.ResendVerificationScreen
import com.norlelio.thefoodpurveyor.login.SignUpDetailsScreen
import com.norlelio.thefoodpurveyor.login.SignUpDoneScreen
import com.norlelio.thefoodpurveyor.login.SignUpMobileScreen
import com.norlelio.thefoodpurveyor.login.SignUpOTPScreen
import com.norlelio.thefoodpurveyor.login.SignUpTermsScreen
import com.norlelio.thefoodpurveyor.navigation.Destination
import com.norlelio.thefoodpurveyor.navigation.Login
import com.norlelio.thefoodpurveyor.navigation.parseArgs
import com.norlelio.thefoodpurveyor.navigation.stringifyArgs

/**
 * Entry dialog of the flow: offers password sign-in, third-party sign-in or registration, each
 * pushed as a dialog on top of this one.
 */
fun NavGraphBuilder.loginOptions(
    navController: NavController,
    root: Destination
) {
    // The dialog is not held to the platform's default width, so the screen sets its own width;
    // every dialog below uses the same setting.
    dialog(
        route = root.route + "/" + LoginOptions.route,
        dialogProperties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // remember keeps one lambda instance across recompositions and builds a new one only when
        // a key changes; onBack reads only navController, so root is not a key.
        val onBack: () -> Unit = remember(navController) {
            { navController.navigateUp() }
        }
        // LoginPassword's route requires an argument segment, so "-" fills it, and loginPassword
        // turns that into empty args.
        val onLoginPassword = remember(navController, root) {
            { navController.navigate(root.route + "/" + LoginPassword.route + "/-") }
        }
        val onLoginThirdParty = remember(navController, root) {
            { navController.navigate(root.route + "/" + LoginThirdParty.route) }
        }
        val onRegisterTerms = remember(navController, root) {
            { navController.navigate(root.route + "/" + RegisterTerms.route) }
        }

        LoginOptionsScreen(onBack, onLoginPassword, onLoginThirdParty, onRegisterTerms)
    }
}

/**
 * Password sign-in dialog; its route always carries a segment, either the placeholder or a
 * serialized LoginPasswordArgs holding an email passed in from another dialog.
 */
fun NavGraphBuilder.loginPassword(
    navController: NavController,
    root: Destination
) {
    dialog(
        route = root.route + "/" + LoginPassword.routeWithArgs,
        dialogProperties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // "-" marks a route without preset arguments
        val args = with(it.arguments!!.getString(LoginPassword.dataClassText)) {
            // The placeholder gives args with an empty email; any other value must parse, since
            // the !! throws when parseArgs returns null.
            if (this == "-") LoginPassword.LoginPasswordArgs("")
            else parseArgs<LoginPassword.LoginPasswordArgs>(this)!!
        }

        val onBack: () -> Unit = remember(navController) {
            { navController.navigateUp() }
        }
        val onBackTwice: () -> Unit = remember(navController) {
            {
                // Closes this dialog and the login dialogs beneath it, back to where sign-in began.
                navController.popBackStack(Login.route, inclusive = true)
            }
        }
        val onRegisterMobile = remember(navController, root) {
            {
                // Popping this dialog first lets RegisterMobile take its place, so back from
                // RegisterMobile returns to the entry beneath password sign-in.
                navController.navigateUp()
                navController.navigate(root.route + "/" + RegisterMobile.route)
            }
        }
        // Both this and the resend dialog push over LoginPassword, leaving it beneath; their
        // submit callbacks later replace it.
        val onForgotPassword = remember(navController, root) {
            { navController.navigate(root.route + "/" + ForgotPassword.route) }
        }
        val onResendVerification = remember(navController, root) {
            { navController.navigate(root.route + "/" + ResendVerification.route) }
        }

        LoginPasswordScreen(
            args, onBack, onBackTwice, onRegisterMobile,
            onForgotPassword, onResendVerification
        )
    }
}

/**
 * Dialog opened from LoginPassword that takes an email and returns to password sign-in with it.
 */
fun NavGraphBuilder.resendVerification(
    navController: NavController,
    root: Destination
) {
    dialog(
        route = root.route + "/" + ResendVerification.route,
        dialogProperties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        val onBack: () -> Unit = remember(navController) {
            { navController.navigateUp() }
        }
        val onSubmit = remember(navController, root) {
            { email: String ->
                val route = root.route + "/" + LoginPassword.route
                val data = stringifyArgs(LoginPassword.LoginPasswordArgs(email))
                // The options lambda runs before the new entry is pushed, so the back stack read
                // here still ends with this dialog.
                navController.navigate("$route/$data") {
                    val current = navController.currentBackStack.value
                    // With the stack ending [LoginOptions, LoginPassword, ResendVerification],
                    // size - 3 is LoginOptions; popping up to it, not inclusive, removes the two
                    // dialogs above it, and the new LoginPassword lands on LoginOptions. A stack
                    // of fewer than three entries makes the index negative and throws.
                    popUpTo(current[current.size - 3].destination.id)
                }
            }
        }

        ResendVerificationScreen(onBack, onSubmit)
    }
}

/**
 * Chooser that pushes the LoginWithFBGoogle or LoginWithAppleID dialog over itself.
 */
fun NavGraphBuilder.loginThirdParty(
    navController: NavController,
    root: Destination
) {
    dialog(
        route = root.route + "/" + LoginThirdParty.route,
        dialogProperties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        val onBack: () -> Unit = remember(navController) {
            { navController.navigateUp() }
        }
        val onLoginWithFBGoogle = remember(navController, root) {
            { navController.navigate(root.route + "/" + LoginWithFBGoogle.route) }
        }
        val onLoginWithAppleId = remember(navController, root) {
            { navController.navigate(root.route + "/" + LoginWithAppleID.route) }
        }

        LoginThirdPartyScreen(onBack, onLoginWithFBGoogle, onLoginWithAppleId)
    }
}

fun NavGraphBuilder.loginWithFBGoogle(
    navController: NavController,
    root: Destination
) {
    dialog(
        route = root.route + "/" + LoginWithFBGoogle.route,
        dialogProperties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        val onBack: () -> Unit = remember(navController) {
            { navController.navigateUp() }
        }
        // Takes the email the screen submits and reopens password sign-in with it as the argument
        // segment.
        val onSubmit = remember(navController, root) {
            { email: String ->
                val route = root.route + "/" + LoginPassword.route
                val data = stringifyArgs(LoginPassword.LoginPasswordArgs(email))
                navController.navigate("$route/$data") {
                    val current = navController.currentBackStack.value
                    // Reached through LoginThirdParty, so size - 3 is the entry below it. This
                    // dialog and LoginThirdParty are popped, and LoginPassword opens in their
                    // place with the email.
                    popUpTo(current[current.size - 3].destination.id)
                }
            }
        }

        LoginWithFBGoogleScreen(onBack, onSubmit)
    }
}

/**
 * The screen gets only a back action, so this dialog offers no step forward in the flow.
 */
fun NavGraphBuilder.loginWithAppleId(
    navController: NavController,
    root: Destination
) {
    dialog(
        route = root.route + "/" + LoginWithAppleID.route,
        dialogProperties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        val onBack: () -> Unit = remember(navController) {
            { navController.navigateUp() }
        }

        LoginWithAppleIDScreen(onBack)
    }
}

/**
 * Reset dialog opened from LoginPassword; on submit it goes back to password sign-in with the
 * entered email.
 */
fun NavGraphBuilder.forgotPassword(
    navController: NavController,
    root: Destination
) {
    dialog(
        route = root.route + "/" + ForgotPassword.route,
        dialogProperties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        val onBack: () -> Unit = remember(navController) {
            { navController.navigateUp() }
        }
        val onSubmit = remember(navController, root) {
            { email: String ->
                val route = root.route + "/" + LoginPassword.route
                val data = stringifyArgs(LoginPassword.LoginPasswordArgs(email))
                navController.navigate("$route/$data") {
                    val current = navController.currentBackStack.value
                    // Same pop as in resendVerification: this dialog and the LoginPassword it was
                    // opened from are replaced by one LoginPassword carrying the email.
                    popUpTo(current[current.size - 3].destination.id)
                }
            }
        }

        ForgotPasswordScreen(onBack, onSubmit)
    }
}

/**
 * First sign-up step; accepting replaces this dialog with RegisterMobile instead of stacking on
 * it.
 */
fun NavGraphBuilder.registerTerms(
    navController: NavController,
    root: Destination
) {
    dialog(
        route = root.route + "/" + RegisterTerms.route,
        dialogProperties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        val onBack: () -> Unit = remember(navController) {
            { navController.navigateUp() }
        }
        val onAccept = remember(navController, root) {
            {
                val route = root.route + "/" + RegisterMobile.route
                navController.navigate(route) {
                    val current = navController.currentBackStack.value
                    // size - 2 is the entry under this dialog, e.g. LoginOptions in [LoginOptions,
                    // RegisterTerms]; popping up to it drops RegisterTerms, so back from
                    // RegisterMobile returns to LoginOptions.
                    popUpTo(current[current.size - 2].destination.id)
                }
            }
        }

        SignUpTermsScreen(onBack, onAccept)
    }
}

fun NavGraphBuilder.registerMobile(
    navController: NavController,
    root: Destination
) {
    dialog(
        route = root.route + "/" + RegisterMobile.route,
        dialogProperties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        val onBack: () -> Unit = remember(navController) {
            { navController.navigateUp() }
        }
        val onSubmit = remember(navController, root) {
            { phoneNumber: String, otp: String ->
                val route = root.route + "/" + RegisterMobileOTP.route
                // The phone number and otp travel together in the route as one serialized
                // RegisterMobileOTPArgs.
                val data = stringifyArgs(RegisterMobileOTP.RegisterMobileOTPArgs(phoneNumber, otp))
                // A plain push keeps RegisterMobile under the OTP dialog, so back returns to
                // number entry.
                navController.navigate("$route/$data")
            }
        }

        SignUpMobileScreen(onBack, onSubmit)
    }
}

fun NavGraphBuilder.registerMobileOTP(
    navController: NavController,
    root: Destination
) {
    dialog(
        route = root.route + "/" + RegisterMobileOTP.routeWithArgs,
        dialogProperties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // The parsed args may be null here; they are asserted with !! only at the screen call
        // below, which throws in that case.
        val args = parseArgs<RegisterMobileOTP.RegisterMobileOTPArgs>(
            it.arguments!!.getString(RegisterMobileOTP.dataClassText)
        )

        val onBack: () -> Unit = remember(navController) {
            { navController.navigateUp() }
        }
        val onSubmit = remember(navController, root) {
            { phoneNumber: String ->
                val route = root.route + "/" + RegisterDetails.route
                // Only the phone number moves on; the otp is not passed to the details step.
                val data = stringifyArgs(RegisterDetails.RegisterDetailsArgs(phoneNumber))
                navController.navigate("$route/$data")
            }
        }

        SignUpOTPScreen(args!!, onBack, onSubmit)
    }
}

fun NavGraphBuilder.registerDetails(
    navController: NavController,
    root: Destination
) {
    dialog(
        route = root.route + "/" + RegisterDetails.routeWithArgs,
        dialogProperties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // Carries the phone number from the OTP step; a failed parse surfaces as the !! at the
        // screen call.
        val args = parseArgs<RegisterDetails.RegisterDetailsArgs>(
            it.arguments!!.getString(RegisterDetails.dataClassText)
        )

        val onBack: () -> Unit = remember(navController) {
            { navController.navigateUp() }
        }
        val onSubmit = remember(navController, root) {
            { email: String ->
                val route = root.route + "/" + RegisterDone.route
                // The email the details screen reports goes to RegisterDone, which later hands it
                // back to LoginPassword.
                val data = stringifyArgs(RegisterDone.RegisterDoneArgs(email))
                navController.navigate("$route/$data")
            }
        }

        SignUpDetailsScreen(args!!, onBack, onSubmit)
    }
}

/**
 * Final sign-up dialog; it has no back callback, and its submit ends the flow.
 */
fun NavGraphBuilder.registerDone(
    navController: NavController,
    root: Destination
) {
    dialog(
        route = root.route + "/" + RegisterDone.routeWithArgs,
        dialogProperties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // Passed to the screen as parsed, without the !! the other argument dialogs apply.
        val args = parseArgs<RegisterDone.RegisterDoneArgs>(
            it.arguments!!.getString(RegisterDone.dataClassText)
        )

        val onSubmit = remember(navController, root) {
            { email: String ->
                val route = root.route + "/" + LoginPassword.route
                val data = stringifyArgs(LoginPassword.LoginPasswordArgs(email))
                // popUpTo Login.route with inclusive removes the Login entry and every dialog
                // above it, then pushes LoginPassword carrying the new email, so back from it goes
                // to whatever was below Login.
                navController.navigate("$route/$data") { popUpTo(Login.route) { inclusive = true } }
            }
        }

        SignUpDoneScreen(args, onSubmit)
    }
}
