package com.norlelio.thefoodpurveyor.account

import android.view.View
import android.webkit.WebView
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.norlelio.stubs.Loyalty
import com.norlelio.stubs.StandIns
import com.norlelio.thefoodpurveyor.appRule
import com.norlelio.thefoodpurveyor.findWebView
import com.norlelio.thefoodpurveyor.back
import com.norlelio.thefoodpurveyor.awaitGone
import com.norlelio.thefoodpurveyor.signedOut
import com.norlelio.thefoodpurveyor.awaitText
import com.norlelio.thefoodpurveyor.manager_srm.SRMManager
import com.norlelio.thefoodpurveyor.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @get:Rule(order = 0)
    val signedOut = signedOut()

    /**
     * appRule runs inside signedOut because of its higher order, and it provides the activity and
     * compose queries.
     */
    @get:Rule(order = 1)
    val app = appRule()

    private val loyalty = StandIns.loyalty

    /** Registers a member, opens the Account tab logged out and signs in through its sign-in card. */
    private fun signIn(mobile: String = "6012${(1_000_000..9_999_999).random()}", columns: Map<String, String> = emptyMap()): Loyalty.Member {
        // Eight characters of a UUID keep the email and last name unique across tests.
        val id = UUID.randomUUID().toString().take(8)
        val member = loyalty.register("$id@mail.example", mobile, "secret12", "Ana $id",
            columns = columns, fields = mapOf("FirstName" to "Ana", "LastName" to id))
        // The home tab's event title marks the app as loaded before navigation starts.
        app.awaitText("Latte Art Workshop")
        tap("Account")
        app.awaitText("Sign in to collect points")
        // The first "SIGN IN" is the Account card's button; the one tapped after typing is the
        // form's submit button.
        tap("SIGN IN")
        app.awaitText("Email Sign In")
        // Field 0 is the email and field 1 the password, in screen order.
        type(0, member.email)
        type(1, "secret12")
        tap("SIGN IN")
        // sign-in closes back to the Account tab, where it began
        app.awaitText(member.cardNo)
        return member
    }

    /** Clicks the last node showing [text] (the screen on top), scrolled into view first. */
    private fun tap(text: String) = app.onAllNodesWithText(text).let { it[it.fetchSemanticsNodes().size - 1] }.run {
        // performScrollTo fails on a node with no scrollable ancestor, so it is only tried inside
        // one.
        if (hasAnyAncestor(hasScrollAction()).matches(fetchSemanticsNode())) performScrollTo()
        performClick()
    }

    /**
     * Fields are counted among every node that accepts text. Clearing first makes the input
     * replace any text already there.
     */
    private fun type(field: Int, text: String) = app.onAllNodes(hasSetTextAction())[field].run {
        performTextClearance()
        performTextInput(text)
    }

    private fun openProfile(member: Loyalty.Member) {
        tap("My Profile")
        // The email appears only once the profile screen has loaded.
        app.awaitText(member.email)
    }

    @Test
    fun accountTabOffersSignInThenShowsTheMembersMenu() {
        val member = signIn()
        app.awaitText(member.name)
        // The sign-in form must have closed.
        app.awaitGone("Email Sign In", substring = true)
        // the header gives its texts the row beside the logo: each is laid out wider than it is tall, on one line
        // (Robolectric's legacy graphics measure a character as a pixel, so the width checked is the one given)
        for (text in listOf(member.name, member.cardNo, "Member Since:")) {
            // The GetTextLayoutResult action adds the text's layout to the list; single() fails
            // unless exactly one layout came back.
            val layout = mutableListOf<TextLayoutResult>()
            app.onNodeWithText(text, substring = true).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layout) }
            layout.single().let { assertTrue(text, it.layoutInput.constraints.maxWidth > it.size.height && it.lineCount == 1) }
        }
        // The version label is matched exactly, so it changes with every version or build number.
        for (item in listOf("My Profile", "Notification Settings", "Contact Us", "Request Profile Update", "v3.0.114 #300114"))
            app.onNodeWithText(item).assertExists()
    }

    @Test
    fun myProfileShowsTheMemberAndSignOutLogsOut() {
        val member = signIn()
        openProfile(member)
        app.awaitText(member.fields.getValue("LastName"))
        // "Yes" answers the sign-out confirmation.
        tap("Sign out")
        tap("Yes")
        app.awaitText("Sign in to collect points")
        // The member menu disappears as soon as the session ends.
        app.onNodeWithText("My Profile").assertDoesNotExist()
        tap("Home")
        // The greeting must also leave the Home tab, so the logout reaches both tabs.
        app.awaitGone("Hi, Ana", useUnmergedTree = true)
        app.awaitText("Sign in to collect points")
    }

    private fun editProfile(member: Loyalty.Member) {
        openProfile(member)
        tap("Edit")
        app.awaitText("Edit Profile")
    }

    /**
     * The dropdown index counts the "Notch Down" icons in screen order. The item is awaited once
     * in the open menu and once more in the field after it is picked.
     */
    private fun pick(dropdown: Int, item: String) {
        app.onAllNodesWithContentDescription("Notch Down")[dropdown].performClick()
        app.awaitText(item)
        tap(item)
        app.awaitText(item)
    }

    @Test
    fun editProfilePicksCodesSavesAndReadsBack() {
        val member = signIn()
        editProfile(member)
        pick(0, "Female")
        pick(1, "Selangor")
        pick(2, "Chinese")
        tap("Save")
        app.awaitText("Your profile is updated.")
        tap("OK")
        app.awaitGone("Edit Profile", useUnmergedTree = true)
        for (shown in listOf("Female", "Selangor", "Chinese")) app.onNodeWithText(shown).assertExists()
        assertEquals("F", member.columns["Gender"])
        assertEquals("CHI", member.columns["RaceCode"])
        assertEquals("SGR", member.fields["State"])
    }

    @Test
    fun editProfileKeepsTheCodesNotPicked() {
        // The member starts with Gender "M" and RaceCode "IND". Only the state is changed below,
        // so these codes must survive the save.
        val member = signIn(columns = mapOf("Gender" to "M", "RaceCode" to "IND"))
        editProfile(member)
        pick(1, "Perak")
        tap("Save")
        app.awaitText("Your profile is updated.")
        tap("OK")
        app.awaitText("Perak")
        app.onNodeWithText("Male").assertExists()
        assertEquals("M", member.columns["Gender"])
        assertEquals("IND", member.columns["RaceCode"])
    }

    @Test
    fun editProfileChecksAMobileThatReadsAsChangedAndStopsWhenItIsInUse() {
        // A mobile kept in local form reads as changed, so SRMCheckMemberAPI runs first and refuses it.
        val member = signIn(mobile = "01${(10_000_000..99_999_999).random()}")
        editProfile(member)
        pick(0, "Female")
        tap("Save")
        app.awaitText("Number already in use")
        // The save stopped at the mobile check, so the picked gender never reached the profile.
        assertNull(member.columns["Gender"])
    }

    @Test
    fun notificationSwitchesAreSavedAndShownAgain() {
        val member = signIn()
        openNotificationSettings()
        for (i in 0..2) switch(i)
        assertEquals("True", member.columns["NotifySMS"])
        assertEquals("true", member.fields["notifyPush"])
        assertEquals(listOf("Bites for The Food Purveyor"), member.mailingLists)

        // Leaving and reopening the screen shows that the switches are read back from the profile
        // instead of kept on screen.
        app.back()
        app.awaitGone("Push Notifications", useUnmergedTree = true)
        openNotificationSettings()
        for (i in 0..2) app.onAllNodes(isToggleable())[i].assertIsOn()
        // Switch 1 controls the mailing list, so turning it off empties the list.
        switch(1)
        app.onAllNodes(isToggleable())[1].assertIsOff()
        assertEquals(emptyList<String>(), member.mailingLists)
    }

    @Test
    fun notificationSwitchesFollowTheProfileAndFlipBackWhenRefused() {
        val member = signIn()
        // push was switched on from another device after this one loaded the profile
        member.fields = member.fields + ("notifyPush" to "true")
        tap("Notification Settings")
        app.awaitText("Push Notifications")
        // runCatching turns a failed assertion into false, so settle keeps polling until the
        // refreshed profile turns switch 0 on.
        app.settle { runCatching { app.onAllNodes(isToggleable())[0].assertIsOn() }.isSuccess }

        // the member's address moved elsewhere and a newcomer took the old one, so the server refuses this update
        val old = member.email
        // The member's email moves away, and the old address goes to a new member; the update the
        // app sends for the switch is then refused.
        member.email = "moved.$old"
        loyalty.register(old, "6013${(1_000_000..9_999_999).random()}", "secret12", "Ben")
        switch(0)
        app.awaitText("EMAIL ALREADY EXISTS")
        // Switch 0 flips back after the refusal, and the stored push field keeps its value.
        app.onAllNodes(isToggleable())[0].assertIsOn()
        assertEquals("true", member.fields["notifyPush"])
    }

    /** Opens the settings and waits until the loyalty calls, the profile they load among them, have answered, as a member sees the spinner end before switching. */
    private fun openNotificationSettings() {
        tap("Notification Settings")
        app.awaitText("Push Notifications")
        // Polls the HTTP client's dispatcher until no call is running, including the profile load.
        app.settle { SRMManager.httpClient.dispatcher.runningCallsCount() == 0 }
        // Lets compose draw the answers before a switch is touched.
        app.waitForIdle()
    }

    /** Flips switch [i] and waits until its spinner gives way to the switch again. */
    private fun switch(i: Int) {
        app.onAllNodes(isToggleable())[i].performClick()
        // While a switch shows its spinner, fewer than three toggleable nodes exist; three again
        // means the update has answered.
        app.settle { app.onAllNodes(isToggleable()).fetchSemanticsNodes().size == 3 }
    }

    /**
     * Fields in order: current password, new password, retyped password.
     */
    private fun resetPassword(current: String, new: String, retype: String) {
        type(0, current)
        type(1, new)
        type(2, retype)
    }

    @Test
    fun resetPasswordLeavesOnlyTheNewPassword() {
        val member = signIn()
        openProfile(member)
        tap("Reset Password")
        app.awaitText("Retype New Password")
        resetPassword("secret12", "newpass34", "newpass34")
        tap("Reset")
        app.awaitText("Your password is updated.")
        tap("OK")
        // Only the new password signs in after the reset.
        assertNotNull(loyalty.signIn(member.email, "newpass34"))
        assertNull(loyalty.signIn(member.email, "secret12"))
    }

    @Test
    fun resetPasswordRefusesAMismatchAndAWrongOldPassword() {
        val member = signIn()
        openProfile(member)
        tap("Reset Password")
        app.awaitText("Retype New Password")
        // Both errors at once: the wrong old password is checked only after the mismatch is
        // cleared.
        resetPassword("wrong999", "newpass34", "newpass35")
        app.awaitText("Passwords do not match. Please check.")
        // The button is disabled while the two new passwords differ.
        app.onNodeWithText("RESET PASSWORD").assertIsNotEnabled()
        type(2, "newpass34")
        app.awaitGone("Passwords do not match. Please check.", useUnmergedTree = true)
        tap("Reset")
        // With the retype fixed, the server rejects the old password, and the stored password
        // stays "secret12".
        app.awaitText("INVALID OLD PASSWORD")
        assertEquals("secret12", member.password)
    }

    @Test
    fun deleteAccountNeedsTheWordThenDeletesAndLogsOut() {
        val member = signIn()
        openProfile(member)
        tap("Delete Account")
        app.awaitText("Delete my Bites account")
        // "Delete" with a capital letter does not open the confirmation; only the lowercase word
        // below does.
        type(0, "Delete")
        tap("Delete")
        app.onNodeWithText("Delete account?").assertDoesNotExist()
        type(0, "delete")
        tap("Delete")
        app.awaitText("Delete account?")
        // The last "Delete" node is the confirmation dialog's button.
        tap("Delete")
        app.awaitText("Your account has been successfully deleted.")
        tap("OK")
        app.awaitText("Sign in to collect points")
        assertTrue(loyalty.members.none { it.email == member.email })
    }

    @Test
    fun contactUsSendsTheFeedbackAndTheThankYouMail() {
        val member = signIn()
        tap("Contact Us")
        app.awaitText("How can we help you?")
        app.onAllNodesWithContentDescription("Notch Down")[0].performClick()
        app.awaitText("Bites Points Inquiry")
        tap("Bites Points Inquiry")
        // Without a message the form cannot be sent.
        app.onNodeWithText("SUBMIT").assertIsNotEnabled()
        type(0, "Where are my points?")
        tap("SUBMIT")
        app.awaitText("We have received your message.")
        // Mails are matched by card number: a notification goes to the shop first, then a
        // thank-you mail to the member.
        val mails = loyalty.mails.filter { it.cardNo == member.cardNo }
        assertEquals(listOf("Feedback Notification", "Thank you for your Feedback!"), mails.map { it.template })
        // Placeholder order: name, id, email, mobile, message, subject.
        assertEquals(listOf(member.name, member.id, member.email, member.mobile, "Where are my points?", "Bites Points Inquiry"),
            mails[0].placeholders)
        assertEquals(member.email, mails[1].email)
    }

    @Test
    fun contactUsPrefilledLocksTheSubjectAndFillsTheText() {
        val member = signIn()
        tap("Request Profile Update")
        app.awaitText("I would like to request an update to my profile.")
        // No dropdown icon is shown, so the subject cannot be changed.
        app.onAllNodesWithContentDescription("Notch Down").assertCountEquals(0)
        tap("SUBMIT")
        app.awaitText("We have received your message.")
        val mail = loyalty.mails.last { it.cardNo == member.cardNo && it.template == "Feedback Notification" }
        // Index 5 is the subject. Index 4 is the message, which starts with the prefilled text
        // followed by two breaks.
        assertEquals("Request Profile Update", mail.placeholders[5])
        assertTrue(mail.placeholders[4]!!.startsWith("I would like to request an update to my profile.<br><br>"))
    }

    @Test
    fun faqsAndTermsOpenTheirPagesAndAboutShowsItsText() {
        // FAQs, Terms and About are reached while signed out.
        app.awaitText("Latte Art Workshop")
        tap("Account")
        app.awaitText("Sign in to collect points")
        tap("FAQs")
        // The pages open in a WebView in some window, so the test polls for it and checks the URL
        // the shadow recorded.
        app.settle { webView() != null }
        assertEquals("https://cms.example/faqs/", shadowOf(webView()).lastLoadedUrl)
        app.back()
        // Going back must remove the WebView before the next page is opened.
        app.settle { webView() == null }
        tap("Terms of Use and Privacy Policy")
        app.settle { webView() != null }
        assertEquals("https://docs.example/terms/", shadowOf(webView()).lastLoadedUrl)
        app.back()
        app.settle { webView() == null }
        tap("About The Food Purveyor")
        app.awaitText("Established in 2017")
    }

    /** The WebView shown in any window of the app. */
    private fun webView(): WebView? {
        // Reads the root view of every window added through WindowManager by reflection, including
        // dialog windows, then searches each for a WebView.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<*>
        return views.filterIsInstance<View>().firstNotNullOfOrNull { it.findWebView() }
    }
}
