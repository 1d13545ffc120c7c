/*
 * Drives the app's sign-in, password-help and sign-up flows under Robolectric by tapping and
 * typing through Compose semantics, then checks what the flows left in loyalty, DataRepository and
 * SharedPreferences. The signedOut rule has order 0, so it is the outer rule and wraps appRule.
 * The tap, button and type helpers aim at the last matching nodes, because screens opened later
 * are listed after the ones beneath them. openEmailSignIn and fillDetails bring the app to a known
 * screen, and each test continues from there.
 */
package com.norlelio.thefoodpurveyor.login

import android.content.Intent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.norlelio.stubs.StandIns
import com.norlelio.thefoodpurveyor.App
import com.norlelio.thefoodpurveyor.R
import com.norlelio.thefoodpurveyor.appRule
import com.norlelio.thefoodpurveyor.back
import com.norlelio.thefoodpurveyor.awaitGone
import com.norlelio.thefoodpurveyor.signedOut
import com.norlelio.thefoodpurveyor.manager_srm.SRMManager
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMSendOTPAPI
import com.norlelio.thefoodpurveyor.awaitText
import com.norlelio.thefoodpurveyor.services.DataRepository
import com.norlelio.thefoodpurveyor.services.SharedPreferences
import com.norlelio.thefoodpurveyor.settle
import com.norlelio.thefoodpurveyor.tools.toDate
import com.norlelio.thefoodpurveyor.tools.toString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.time.LocalDate
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * Order 0 makes this the outer rule, so it is applied before appRule and finished after it.
     */
    @get:Rule(order = 0)
    val signedOut = signedOut()

    @get:Rule(order = 1)
    val app = appRule()
    /**
     * A getter reads StandIns.loyalty on every use instead of keeping the value seen when the test
     * class was built.
     */
    private val loyalty get() = StandIns.loyalty
    private val password = "Secret#12"

    /**
     * Eight characters of a random UUID keep each registered email and name distinct within a run.
     */
    private fun unique() = UUID.randomUUID().toString().take(8)
    /**
     * "+6012" followed by a random seven-digit number from 1000000 to 9999999, for example
     * "+60123456789".
     */
    private fun mobile() = "+6012" + (1_000_000..9_999_999).random()
    /**
     * Registers a fresh member with a unique email, a random mobile, the shared password and a
     * name such as "Mei 1a2b3c4d". Tests read the email, name, id, cardNo and mobile from the
     * result.
     */
    private fun member() = loyalty.register("m${unique()}@mail.example", mobile(), password, "Mei ${unique()}")

    /** Taps the topmost node showing exactly [text] (dialogs stack above the tabs). */
    private fun tap(text: String) = app.onAllNodesWithText(text).onLast()
        .apply { runCatching { performScrollTo() } }.performClick().also { app.waitForIdle() }
    /**
     * Picks the last node with exactly this text so its enabled state can be checked without
     * clicking it.
     */
    private fun button(text: String) = app.onAllNodesWithText(text).onLast()
    /** Types into field [index] of the [of] fields of the topmost screen (screens beneath keep theirs). */
    private fun type(text: String, index: Int = 0, of: Int = 1) = app.onAllNodes(hasSetTextAction()).let {
        // Counts from the end of all text fields. For example, with 7 fields in total and the top
        // screen holding 5 (of = 5), index 2 picks 7 - 5 + 2 = 4, the top screen's third field. A
        // wrong of lands on a screen beneath or goes out of range.
        it[it.fetchSemanticsNodes().size - of + index].performTextReplacement(text)
    }
    /**
     * Uses a substring match, so this is true only when no node contains the text anywhere. It is
     * used with settle to wait for a screen to close.
     */
    private fun gone(text: String) = app.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()
    private fun string(id: Int) = App.context.getString(id)
    /**
     * Lists every mail loyalty recorded for this address. Tests call single() on it to require
     * exactly one.
     */
    private fun mailsTo(email: String) = loyalty.mails.filter { it.email == email }

    /** Home, its Sign In, then Sign In With Email: the email sign-in dialog over the login options. */
    private fun openEmailSignIn() {
        // Waits for the home content before tapping, so SIGN IN is pressed on a loaded home
        // screen.
        app.awaitText("Latte Art Workshop")
        tap("SIGN IN")
        app.awaitText("SIGN IN WITH EMAIL")
        tap("SIGN IN WITH EMAIL")
        app.awaitText("Email Sign In")
    }

    /**
     * Expects the email dialog on top with two fields: the email goes in field 0 of the last 2 and
     * the password in field 1.
     */
    private fun signIn(email: String, password: String) {
        type(email, 0, 2)
        type(password, 1, 2)
        // The last SIGN IN node is the dialog's button, not the one on the screen beneath.
        tap("SIGN IN")
    }

    @Test
    fun signInWithEmailKeepsTheTokenLoadsTheMemberAndClosesToHome() {
        val m = member()
        openEmailSignIn()
        signIn(m.email, password)
        // The member and card load after sign-in returns, so this waits until both match the
        // registered member.
        app.settle { DataRepository.member.value?.name == m.name && DataRepository.card.value?.cardNo == m.cardNo }
        // The token the app saved must map back to this member's id in loyalty's token table.
        assertEquals(m.id, loyalty.tokens[SharedPreferences.token])
        assertEquals(SharedPreferences.token, DataRepository.token.value)
        // Both the email dialog and the login options beneath it must close before the home check.
        app.settle { gone("Email Sign In") && gone("SIGN IN WITH EMAIL") }
        app.awaitText("Latte Art Workshop")
    }

    @Test
    fun aWrongPasswordShowsTheAppsErrorAndEmptyOrInvalidEmailsKeepTheButtonsDisabled() {
        val m = member()
        openEmailSignIn()
        // Only the password is typed, so the empty email must keep SIGN IN disabled.
        type(password, 1, 2)
        button("SIGN IN").assertIsNotEnabled()
        signIn(m.email, "Wrong#123")
        // Title and message come from the app's string resources, the same pair SRMServerTest
        // checks for a wrong password.
        app.awaitText(string(R.string.details_incorrect))
        app.awaitText(string(R.string.unable_to_login))
        // A refused sign-in leaves DataRepository without a token.
        assertEquals(null, DataRepository.token.value)
        tap("Try Again")

        tap("Forgot Password?")
        app.awaitText("Forgot Password")
        // Each type replaces the single field's text, so the same field goes from a rejected
        // address to the member's email.
        type("not-an-email")
        button("NEXT").assertIsNotEnabled()
        type(m.email)
        button("NEXT").assertIsEnabled()
    }

    @Test
    fun forgotPasswordSendsTheResetMailAndReturnsToSignInWithTheEmail() {
        val m = member()
        openEmailSignIn()
        tap("Forgot Password?")
        app.awaitText("Forgot Password")
        type(m.email)
        tap("NEXT")
        app.awaitText("Your password reset instructions has been sent to ${m.email}")
        // single() fails unless exactly one mail went to this address.
        val mail = mailsTo(m.email).single()
        assertEquals("Bites by The Food Purveyor - Reset Password", mail.template)
        // Placeholder 0 is stored encrypted, and decrypting it through loyalty must give back the
        // email.
        assertEquals(m.email, loyalty.decrypt(mail.placeholders[0]!!))
        tap("OK")
        // After OK the forgot-password screen closes, and the sign-in dialog returns with the
        // email already filled in.
        app.awaitGone("Please enter your email below", substring = true)
        app.awaitText(m.email)
        app.awaitText("Email Sign In")
    }

    @Test
    fun resendVerificationSendsTheVerificationMail() {
        val m = member()
        openEmailSignIn()
        tap("Resend Verification")
        app.awaitText("You will be sent a new verification link")
        type(m.email)
        tap("RESEND")
        app.awaitText("A new verification link has been sent to ${m.email}")
        // Only one mail may reach this member, and it must use the verification template.
        val mail = mailsTo(m.email).single()
        assertEquals("MEMBER VERIFICATION EMAIL", mail.template)
        assertEquals(m.email, loyalty.decrypt(mail.placeholders[0]!!))
        tap("OK")
        app.awaitGone("You will be sent a new verification link", substring = true)
        app.awaitText("Email Sign In")
    }

    @Test
    fun thirdPartySendsAppleIdUsersToSupportAndFacebookGoogleUsersAResetMail() {
        val m = member()
        app.awaitText("Latte Art Workshop")
        tap("SIGN IN")
        tap("Facebook / Google / Apple ID")
        tap("Apple ID")
        tap("CONTACT US")
        // CONTACT US starts an activity. Robolectric records it, and the test checks it is a
        // SENDTO intent with a mailto URI.
        val mail = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data?.scheme)

        // Back leaves the Apple ID screen so the Facebook / Google choice can be tapped next.
        app.back()
        tap("Facebook / Google")
        type(m.email)
        tap("NEXT")
        app.awaitText("Your password reset instructions has been sent to ${m.email}")
        assertEquals("Bites by The Food Purveyor - Reset Password", mailsTo(m.email).single().template)
        tap("OK")
        app.awaitText("Email Sign In")
        app.awaitText(m.email)
    }

    /** Home, SIGN UP, AGREE, [phone] and its code: the details form, with names, email and passwords typed and the youngest date of birth picked. */
    private fun fillDetails(phone: String, vararg fields: String) {
        app.awaitText("Latte Art Workshop")
        tap("SIGN UP")
        app.awaitText("please review and agree")
        tap("AGREE")
        app.awaitText("MY (+60) or SG (+65) only")
        type(phone)
        tap("NEXT")
        app.awaitText("OTP Sent")
        tap("OK")
        app.awaitText("Please enter the 6-digit code")
        // loyalty.otps holds the code sent to each phone, and !! fails the test when none was
        // sent.
        type(loyalty.otps[phone]!!)
        tap("NEXT")
        app.awaitText("Please fill in your details to register.")
        // Field i of the five details fields receives the i-th text, in the order callers pass
        // them: first name, last name, email, password, confirmation.
        fields.forEachIndexed { i, text -> type(text, i, 5) }
        // The picker entry is found by its text, so this format must match the day labels the date
        // picker shows.
        tap(toDate(LocalDate.now().minusYears(18)).toString("d MMM yyyy"))
        tap("OK")
    }

    @Test
    fun aNewMemberRegistersThenSignsInAndTheAccountTabShowsThem() {
        val phone = mobile()
        val email = "r${unique()}@mail.example"
        val name = unique()
        // A unique last name lets the Account tab check for "Ann $name" identify this member.
        fillDetails(phone, "Ann", name, email, password, password)
        tap("REGISTER")
        tap("Yes")
        app.awaitText("A new verification link has been sent to $email")
        // single with the predicate requires exactly one stored member with this email.
        val member = loyalty.members.single { it.email == email }
        assertEquals(phone, member.mobile)
        assertEquals("MEMBER VERIFICATION EMAIL", mailsTo(email).single().template)
        tap("OK")
        app.awaitText("Please complete your registration")

        // Advances the main looper 61 seconds so the resend link's wait has run out before it is
        // tapped.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        tap("Resend verification link")
        app.awaitText("A new verification link has been sent to $email.")
        // The resend adds a second verification mail to the first.
        assertEquals(2, mailsTo(email).size)
        tap("OK")
        app.awaitGone("A new verification link", substring = true)

        // This OK closes the registration prompt and leads to email sign-in with the email
        // prefilled, so only the password is typed.
        tap("OK")
        app.awaitText("Email Sign In")
        app.awaitText(email)
        type(password, 1, 2)
        tap("SIGN IN")
        app.awaitGone("Email Sign In", substring = true)
        tap("Account")
        app.awaitText("Ann $name")
    }

    @Test
    fun theDetailsFormRefusesAnInvalidEmailAWeakPasswordAndADifferingConfirmation() {
        // The count of nodes showing this rule tells whether the password field's error is up: 2
        // while "thali123" fails it, 1 once a valid password is typed.
        val rule = "Password must be a minimum of 8 characters with at least one capital letter, one number, and one special character."
        val email = "r${unique()}@mail.example"
        // Three faults at once: an email the form rejects, a password failing the rule, and a
        // confirmation that differs from it.
        fillDetails(mobile(), "Meena", "Raj", "meena.raj@thali", "thali123", "thali999")
        button("REGISTER").assertIsNotEnabled()
        app.awaitText("This email appears to be invalid. Please check.")
        assertEquals(2, app.onAllNodesWithText(rule).fetchSemanticsNodes().size) // the guide and the field's message
        app.awaitText("Passwords do not match. Please check.")

        // Email (index 2) and password (index 3) are corrected, but the confirmation still
        // differs, so REGISTER must stay disabled.
        type(email, 2, 5)
        type(password, 3, 5)
        button("REGISTER").assertIsNotEnabled()
        assertEquals(true, gone("This email appears to be invalid") && app.onAllNodesWithText(rule).fetchSemanticsNodes().size == 1)
        type(password, 4, 5)
        button("REGISTER").assertIsEnabled()
        assertEquals(true, gone("Passwords do not match"))
        tap("REGISTER")
        tap("Yes")
        app.awaitText("A new verification link has been sent to $email")
        // The member is stored with the typed password, and nothing was stored for the rejected
        // address.
        assertEquals(password, loyalty.members.single { it.email == email }.password)
        assertEquals(null, loyalty.members.find { it.email == "meena.raj@thali" })
    }

    @Test
    fun aDateOfBirthPickedWestOfUtcKeepsItsDay() {
        // The default time zone is JVM-wide, so it is saved here and restored in finally to keep
        // it from leaking into later tests.
        val zone = TimeZone.getDefault()
        // New York is behind UTC, so a date moved through midnight in another zone could land a
        // day early. The assertion checks the picked day survives.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        try {
            val email = "r${unique()}@mail.example"
            fillDetails(mobile(), "Ann", unique(), email, password, password)
            tap("REGISTER")
            tap("Yes")
            app.awaitText("A new verification link has been sent to $email")
            // The first ten characters of dob must equal the ISO yyyy-MM-dd form of the date 18
            // years ago.
            assertEquals(LocalDate.now().minusYears(18).toString(), loyalty.members.single { it.email == email }.dob?.take(10))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun aNumberInUseAndAWrongCodeAreRefusedAndTheCodeCanBeResentAfterTheWait() {
        // Using an existing member's mobile makes sign-up report the number as taken.
        val taken = member()
        app.awaitText("Latte Art Workshop")
        tap("SIGN UP")
        tap("AGREE")
        type(taken.mobile)
        tap("NEXT")
        app.awaitText("Number already in use")
        tap("Try Again")
        // After Try Again the number stays in the field, so NEXT is enabled until the field is
        // cleared.
        button("NEXT").assertIsEnabled()
        type("")
        button("NEXT").assertIsNotEnabled()

        val phone = mobile()
        type(phone)
        tap("NEXT")
        app.awaitText("OTP Sent")
        tap("OK")
        val first = loyalty.otps[phone]!!
        // Picks a code sure to differ from the sent one: "111111" when the sent code is "000000",
        // otherwise "000000".
        type(if (first == "000000") "111111" else "000000")
        tap("NEXT")
        app.awaitText("Code invalid")
        tap("Try Again")

        // After a wrong code, the screen shows a countdown before the code can be resent.
        app.awaitText("Resend OTP ...in")
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        tap("Resend OTP")
        app.awaitText("OTP Sent")
        tap("OK")
        // Recreating the activity checks that the countdown is still shown afterwards and that it
        // still ends after 61 more seconds.
        app.activityRule.scenario.recreate()
        app.awaitText("Resend OTP ...in")
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        // Searching the unmerged tree also finds the text inside nodes merged into a parent.
        app.awaitGone("Resend OTP ...in", substring = true, useUnmergedTree = true)
        // Reads the code stored for this phone after the resend.
        type(loyalty.otps[phone]!!)
        tap("NEXT")
        app.awaitText("Please fill in your details to register.")
    }

    @Test
    fun theSentCodeStaysWithTheServerWhichChecksIt() {
        val phone = mobile()
        // "none" marks that the callback has not run yet, because null is the value the callback
        // is expected to pass.
        var handedOn: String? = "none"
        // The callback's second argument is the code, and the app side must receive null for it.
        SRMSendOTPAPI.request(phone) { _, code -> handedOn = code }
        app.settle { handedOn != "none" }
        assertEquals(null, handedOn)

        val model = VerifyPhoneOTPViewModel(VerifyPhoneOTPArgs(phone, "-"))
        val valid = mutableListOf<Boolean>()
        // "-" cannot match any sent code, so the first check appends false and the stored code
        // then appends true. Each settle waits for the list to grow by one.
        model.OTP.value = "-"
        model.isValidOTP { valid += it }
        app.settle { valid.size == 1 }
        model.OTP.value = loyalty.otps[phone]
        model.isValidOTP { valid += it }
        app.settle { valid.size == 2 }
        assertEquals(listOf(false, true), valid)
    }

    /**
     * The +h240dp qualifier gives a screen 240dp tall, short enough that the help link must be
     * scrolled into view.
     */
    @Test
    @Config(qualifiers = "+h240dp")
    fun onAShortScreenTheHelpLinkScrollsClearOfTheOperationHours() {
        app.awaitText("SIGN IN")
        tap("SIGN IN")
        tap("Facebook / Google / Apple ID")
        val link = app.onAllNodesWithText("here").onLast().performScrollTo().getBoundsInRoot()
        val hours = app.onNodeWithText("Operation hours", substring = true).getBoundsInRoot()
        // After scrolling, the link's bottom must sit at or above the top of the operation-hours
        // text.
        assertTrue(link.bottom <= hours.top)
    }
}
