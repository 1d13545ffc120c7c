/*
 * Registers the account tab and its sub-screens on a navigation graph, each under a route formed
 * from the root destination's route followed by the target's route. Every builder turns screen
 * click callbacks into NavController calls: forward moves navigate to a built route string, and
 * back moves call navigateUp. Most sub-screens are dialogs with the platform default width turned
 * off, while the tab, About and My Profile are ordinary composable destinations. The prefilled
 * contact flow carries its subject in the route: callers stringify an args object into a path
 * segment, and contactUsPrefilled parses it back. A target's route only resolves when that
 * target's builder is registered under the same root.
 */
package com.norlelio.thefoodpurveyor.navigation.account

import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import com.norlelio.thefoodpurveyor.account.AboutScreen
import com.norlelio.thefoodpurveyor.account.AccountScreen
import com.norlelio.thefoodpurveyor.account.ContactUsScreen
import com.norlelio.thefoodpurveyor.account.DeleteAccountScreen
import com.norlelio.thefoodpurveyor.account.EditProfileScreen
import com.norlelio.thefoodpurveyor.account.FAQsScreen
import com.norlelio.thefoodpurveyor.account.MyProfileScreen
import com.norlelio.thefoodpurveyor.account.NotificationSettingsScreen
import com.norlelio.thefoodpurveyor.account.ResetPasswordScreen
import com.norlelio.thefoodpurveyor.account.TermsScreen
import com.norlelio.thefoodpurveyor.manager_srm.ContactUsSubject
import com.norlelio.thefoodpurveyor.navigation.Destination
import com.norlelio.thefoodpurveyor.navigation.Login
import com.norlelio.thefoodpurveyor.navigation.login.LoginPassword
import com.norlelio.thefoodpurveyor.navigation.login.RegisterTerms
import com.norlelio.thefoodpurveyor.navigation.parseArgs
import com.norlelio.thefoodpurveyor.navigation.reward.TransactionHistory
import com.norlelio.thefoodpurveyor.navigation.stringifyArgs

/**
 * The tab's own route is the root route plus the AccountTab route. Sign-in and sign-up go to
 * routes under Login, while every other action stays under root.
 */
fun NavGraphBuilder.accountTab(navController: NavController, root: Destination) = composable(
    route = "${root.route}/${AccountTab.route}",
) {
    // Appends a literal "-" segment after the LoginPassword route, so the login destination's
    // route pattern must accept that extra segment for this navigate call to match.
    val onLoginPassword: () -> Unit = {
        navController.navigate("${Login.route}/${LoginPassword.route}/-")
    }
    val onRegisterTerms: () -> Unit = {
        navController.navigate("${Login.route}/${RegisterTerms.route}")
    }
    val onFaqs: () -> Unit = {
        navController.navigate("${root.route}/${FAQs.route}")
    }
    val onTerms: () -> Unit = {
        navController.navigate("${root.route}/${Terms.route}")
    }
    val onContactUs: () -> Unit = {
        navController.navigate("${root.route}/${ContactUs.route}")
    }
    val onAbout: () -> Unit = {
        navController.navigate("${root.route}/${About.route}")
    }
    // Encodes an args object holding the cancel-voucher subject into a string and appends it as
    // the last path segment. contactUsPrefilled later decodes that segment, so the Contact Us
    // screen opens with this subject already set.
    val onCancelVoucher: () -> Unit = {
        val args = ContactUsPrefilled.ContactUsPrefilledArgs(
            subject = ContactUsSubject.CANCEL_VOUCHER.value,
        )
        val data = stringifyArgs(ContactUsPrefilled.ContactUsPrefilledArgs::class, args)
        navController.navigate("${root.route}/${ContactUsPrefilled.route}/$data")
    }
    // Uses the same encoding as the cancel-voucher action but with the profile-update subject. The
    // identical lambda in myProfile has to stay in step with this one.
    val onRequestProfileUpdate: () -> Unit = {
        val args = ContactUsPrefilled.ContactUsPrefilledArgs(
            subject = ContactUsSubject.REQUEST_PROFILE_UPDATE.value,
        )
        val data = stringifyArgs(ContactUsPrefilled.ContactUsPrefilledArgs::class, args)
        navController.navigate("${root.route}/${ContactUsPrefilled.route}/$data")
    }
    val onMyProfile: () -> Unit = {
        navController.navigate("${root.route}/${MyProfile.route}")
    }
    val onTransactionHistory: () -> Unit = {
        navController.navigate("${root.route}/${TransactionHistory.route}")
    }
    val onNotificationSettings: () -> Unit = {
        navController.navigate("${root.route}/${NotificationSettings.route}")
    }
    // AccountScreen receives only callbacks, so every navigation decision for the tab is made in
    // this builder.
    AccountScreen(
        onClickSignIn = onLoginPassword,
        onClickSignUp = onRegisterTerms,
        onClickFAQs = onFaqs,
        onClickTerms = onTerms,
        onClickContactUs = onContactUs,
        onClickAbout = onAbout,
        onClickCancelVoucher = onCancelVoucher,
        onClickRequestProfileUpdate = onRequestProfileUpdate,
        onClickMyProfile = onMyProfile,
        onClickTransactionHistory = onTransactionHistory,
        onClickNotificationSettings = onNotificationSettings,
    )
}

/**
 * With usePlatformDefaultWidth set to false, the dialog content sets its own width instead of
 * taking the platform's default dialog width.
 */
fun NavGraphBuilder.faqs(navController: NavController, root: Destination) = dialog(
    route = "${root.route}/${FAQs.route}",
    dialogProperties = DialogProperties(
        usePlatformDefaultWidth = false,
    ),
) {
    // navigateUp pops this dialog and shows whichever destination opened it, either the account
    // tab or a Contact Us dialog.
    val onBack: () -> Unit = {
        navController.navigateUp()
    }
    FAQsScreen(
        onClickBack = onBack,
    )
}

fun NavGraphBuilder.terms(navController: NavController, root: Destination) = dialog(
    route = "${root.route}/${Terms.route}",
    dialogProperties = DialogProperties(
        usePlatformDefaultWidth = false,
    ),
) {
    val onBack: () -> Unit = {
        navController.navigateUp()
    }
    TermsScreen(
        onClickBack = onBack,
    )
}

fun NavGraphBuilder.contactUs(navController: NavController, root: Destination) = dialog(
    route = "${root.route}/${ContactUs.route}",
    dialogProperties = DialogProperties(
        usePlatformDefaultWidth = false,
    ),
) {
    val onBack: () -> Unit = {
        navController.navigateUp()
    }
    // Opens FAQs on top of this dialog, so leaving FAQs returns to Contact Us rather than to the
    // account tab.
    val onFaqs: () -> Unit = {
        navController.navigate("${root.route}/${FAQs.route}")
    }
    ContactUsScreen(
        onClickBack = onBack,
        onClickFAQs = onFaqs,
    )
}

/**
 * Registers the pattern from routeWithArgs, which holds the dataClassText argument. Callers
 * navigate with route plus a concrete encoded segment in that argument's place.
 */
fun NavGraphBuilder.contactUsPrefilled(navController: NavController, root: Destination) = dialog(
    route = "${root.route}/${ContactUsPrefilled.routeWithArgs}",
    dialogProperties = DialogProperties(
        usePlatformDefaultWidth = false,
    ),
) {
    // Reads the encoded segment under the dataClassText key. The !! throws if the back stack entry
    // carries no arguments bundle.
    val data = it.arguments!!.getString(ContactUsPrefilled.dataClassText)
    // Reverses stringifyArgs, so both sides must name ContactUsPrefilledArgs for the subject to
    // survive the round trip.
    val args = parseArgs(ContactUsPrefilled.ContactUsPrefilledArgs::class, data)
    val onBack: () -> Unit = {
        navController.navigateUp()
    }
    val onFaqs: () -> Unit = {
        navController.navigate("${root.route}/${FAQs.route}")
    }
    // Shows the same screen as plain contactUs, but with the parsed args. For example, "Tap here"
    // on My Profile arrives with the profile-update subject.
    ContactUsScreen(
        args = args,
        onClickBack = onBack,
        onClickFAQs = onFaqs,
    )
}

/**
 * About is a full composable destination rather than a dialog, so it takes the place of the
 * account tab on screen until navigateUp.
 */
fun NavGraphBuilder.about(navController: NavController, root: Destination) = composable(
    route = "${root.route}/${About.route}",
) {
    val onBack: () -> Unit = {
        navController.navigateUp()
    }
    AboutScreen(
        onClickBack = onBack,
    )
}

/**
 * My Profile is a full screen, and its edit, reset-password and delete-account actions each open a
 * dialog over it.
 */
fun NavGraphBuilder.myProfile(navController: NavController, root: Destination) = composable(
    route = "${root.route}/${MyProfile.route}",
) {
    val onBack: () -> Unit = {
        navController.navigateUp()
    }
    val onRequestProfileUpdate: () -> Unit = {
        val args = ContactUsPrefilled.ContactUsPrefilledArgs(
            subject = ContactUsSubject.REQUEST_PROFILE_UPDATE.value,
        )
        val data = stringifyArgs(ContactUsPrefilled.ContactUsPrefilledArgs::class, args)
        navController.navigate("${root.route}/${ContactUsPrefilled.route}/$data")
    }
    val onEditProfile: () -> Unit = {
        navController.navigate("${root.route}/${EditProfile.route}")
    }
    val onResetPassword: () -> Unit = {
        navController.navigate("${root.route}/${ResetPassword.route}")
    }
    // The delete dialog's onDeleted pops two entries, so it relies on being opened from this
    // screen.
    val onDeleteAccount: () -> Unit = {
        navController.navigate("${root.route}/${DeleteAccount.route}")
    }
    MyProfileScreen(
        onClickBack = onBack,
        onClickTapHere = onRequestProfileUpdate,
        onClickEdit = onEditProfile,
        onClickResetPassword = onResetPassword,
        onClickDeleteAccount = onDeleteAccount,
    )
}

fun NavGraphBuilder.editProfile(navController: NavController, root: Destination) = dialog(
    route = "${root.route}/${EditProfile.route}",
    dialogProperties = DialogProperties(
        usePlatformDefaultWidth = false,
    ),
) {
    val onBack: () -> Unit = {
        navController.navigateUp()
    }
    EditProfileScreen(
        onClickBack = onBack,
    )
}

fun NavGraphBuilder.resetPassword(navController: NavController, root: Destination) = dialog(
    route = "${root.route}/${ResetPassword.route}",
    dialogProperties = DialogProperties(
        usePlatformDefaultWidth = false,
    ),
) {
    val onBack: () -> Unit = {
        navController.navigateUp()
    }
    ResetPasswordScreen(
        onClickBack = onBack,
    )
}

fun NavGraphBuilder.deleteAccount(navController: NavController, root: Destination) = dialog(
    route = "${root.route}/${DeleteAccount.route}",
    dialogProperties = DialogProperties(
        usePlatformDefaultWidth = false,
    ),
) {
    // Pops only this dialog and leaves My Profile showing.
    val onBack: () -> Unit = {
        navController.navigateUp()
    }
    // Leaves both this dialog and the profile screen beneath it
    val onDeleted: () -> Unit = {
        navController.navigateUp()
        navController.navigateUp()
    }
    // Passes onDeleted as the logout callback. For example, with account tab, My Profile and
    // Delete Account on the stack, the two navigateUp calls leave the account tab showing.
    DeleteAccountScreen(
        onClickBack = onBack,
        onClickLogout = onDeleted,
    )
}

/**
 * Reached directly from the account tab, so its navigateUp returns to the tab.
 */
fun NavGraphBuilder.notificationSettings(navController: NavController, root: Destination) = dialog(
    route = "${root.route}/${NotificationSettings.route}",
    dialogProperties = DialogProperties(
        usePlatformDefaultWidth = false,
    ),
) {
    val onBack: () -> Unit = {
        navController.navigateUp()
    }
    NotificationSettingsScreen(
        onClickBack = onBack,
    )
}
