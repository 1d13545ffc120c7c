/*
 * Declares each navigation destination as a singleton carrying a route, which may contain brace
 * placeholders naming arguments. Destinations are nested under a root: the shared
 * createRoute(root) at the end prefixes the route with the root's route to give the pattern a
 * graph registers. The argument-taking createRoute overloads fill those placeholders with values
 * to give the concrete path to navigate to. A registered pattern and a built path must keep the
 * same segments in the same order to match.
 */
package com.norlelio.thefoodpurveyor.navigation

/**
 * route is relative to whichever root destination it is nested under, so one destination can
 * appear under several roots.
 */
sealed class Screen(val route: String) {
    object Home : Screen("home")

    object  Barcode : Screen("barcode") {
    }
    /**
     * The trailing slash stays, so createRoute(Screen.Home) gives home/storeListing/.
     */
    object StoreListing : Screen("storeListing/")

    object StoreSearch : Screen("storeSearch/")

    object Inbox : Screen("inbox")

    /**
     * Worked example: createRoute(Screen.Inbox, "42") gives inbox/inboxDetails/42, which matches
     * the registered pattern inbox/inboxDetails/{inboxId}.
     */
    object InboxDetails : Screen("inboxDetails/{inboxId}") {
        fun createRoute(root: Screen, inboxId: String) = "${root.route}/inboxDetails/$inboxId"
    }

    object SignIn : Screen("signIn")

    /**
     * email is passed as a query argument rather than a path segment and is inserted verbatim.
     */
    object SignInEmail : Screen("signInEmail/?email={email}") {
        fun createRoute(root: Screen, email: String) = "${root.route}/signInEmail/?email=$email"
    }

    object ResendVerification : Screen("resendVerification")

    object SignInThirdParty : Screen("signInThirdParty")

    object SignInFBGoogle : Screen("signInFBGoogle")

    object SignInAppleID : Screen("signInAppleID")

    object ForgotPassword : Screen("forgotPassword")

    object SignUpAcceptTermsScreen : Screen("signUpAcceptTermsScreen")

    object SignUpVerifyPhone : Screen("signUpVerifyPhone")

    object SignUpOTP : Screen("signUpOtp/{phoneNumber}/{otp}") {
        fun createRoute(root: Screen, phoneNumber: String, otp: String) = "${root.route}/signUpOtp/${phoneNumber}/${otp}"
    }

    object VerifyPhone : Screen("verifyPhone/{phoneNumber}") {
        fun createRoute(root: Screen, phoneNumber: String) = "${root.route}/verifyPhone/${phoneNumber}"
    }

    object VerifyOTP : Screen("verifyOTP/{phoneNumber}/{otp}") {
        fun createRoute(root: Screen, phoneNumber: String, otp: String) =
            "${root.route}/verifyOTP/${phoneNumber}/${otp}"
    }

    object SignUpForm : Screen("signUpForm/{phoneNumber}") {
        fun createRoute(root: Screen, phoneNumber: String) = "${root.route}/signUpForm/${phoneNumber}"
    }

    object SignUpSuccess : Screen("signUpSuccess/{email}") {
        fun createRoute(root: Screen, email: String) = "${root.route}/signUpSuccess/${email}"
    }

    object EventListing : Screen("eventListing/{eventContentTypeId}") {
        fun createRoute(root: Screen, eventContentTypeId: String) = "${root.route}/eventListing/${eventContentTypeId}"
    }

    object EventDetails: Screen("eventDetails/{eventId}") {
        fun createRoute(root: Screen, eventId: String) = "${root.route}/eventDetails/${eventId}"
    }

    object Rewards: Screen("rewards")

    object TierRewards: Screen("tierRewards")

    object CollectedRewards: Screen("collectedRewards")

    object VoucherHistory: Screen("voucherHistory")

    object TransactionHistory: Screen("transactionHistory")

    object BitesAllStar: Screen("bitesAllStar")

    object EnterPromoCode: Screen("enterPromoCode")

    object RewardDetails: Screen("rewardDetails/{rewardId}") {
        fun createRoute(root: Screen, rewardId: String) = "${root.route}/rewardDetails/${rewardId}"
    }

    object VoucherDetails: Screen("voucherDetails/{voucherId}") {
        fun createRoute(root: Screen, voucherId: String) = "${root.route}/voucherDetails/${voucherId}"
    }

    object VoucherList: Screen("voucherList")

    object RedeemVoucher: Screen("redeemVoucher/{voucherNo}") {
        fun createRoute(root: Screen, voucherNo: String) = "${root.route}/redeemVoucher/${voucherNo}"
    }

    object RewardList: Screen("rewardList/{rewardContentTypeId}") {
        fun createRoute(root: Screen, rewardContentTypeId: String) = "${root.route}/rewardList/${rewardContentTypeId}"
    }

    object Account: Screen("account")

    object NotificationSettings: Screen("notificationSettings")

    object MyProfile: Screen("myProfile")

    object ResetPassword: Screen("resetPassword")

    object DeleteAccount: Screen("deleteAccount")

    object EditProfile: Screen("editProfile")

    object Terms: Screen("terms")

    object FAQs: Screen("faqs")

    object ContactUs: Screen("contactUs")

    /**
     * String templates write the Boolean as true or false and a null voucherName or voucherCode as
     * the text null, so all four segments are always present.
     */
    object ContactUsPrefilled: Screen("contactUsPrefilled/{subject}/{isFromVoucherDetails}/{voucherName}/{voucherCode}") {
        fun createRoute(root: Screen, subject: String, isFromVoucherDetails: Boolean, voucherName: String?, voucherCode: String?) =
            "${root.route}/contactUsPrefilled/${subject}/${isFromVoucherDetails}/${voucherName}/${voucherCode}"
    }

    object SubmitFeedbackSuccess: Screen("submitFeedbackSuccess")

    object About: Screen("about")

    object Shop: Screen("shop")

    object ShopWeb: Screen("shopWeb")

    /**
     * Example: Screen.Shop.createRoute(Screen.Shop) gives shop/shop; on a templated object it
     * returns the pattern with its placeholders still in braces.
     */
    fun createRoute(root: Screen) = "${root.route}/$route"
}
