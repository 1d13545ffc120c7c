/*
 * Tests the Home tab's rules that depend on state: when the subscribe prompt shows, how a wrong
 * phone number or OTP is refused, and how inbox reads and links behave. Members come from the
 * AppRule.signIn extension, and taps on scrolled content use tap(); both are defined in
 * HomeTabTest. Inbox tests first make sure the device inbox exists with deviceInbox(), then send
 * blasts through StandIns.loyalty.
 */
package com.norlelio.thefoodpurveyor.home

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.norlelio.stubs.StandIns
import com.norlelio.thefoodpurveyor.appRule
import com.norlelio.thefoodpurveyor.signedOut
import com.norlelio.thefoodpurveyor.awaitText
import com.norlelio.thefoodpurveyor.manager_srm.SRMManager
import com.norlelio.thefoodpurveyor.services.SharedPreferences
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class HomeTabRulesTest {
    @get:Rule(order = 0)
    val signedOut = signedOut()

    @get:Rule(order = 1)
    val app = appRule()

    private fun openLatteArt() {
        // tap() scrolls first, as the event card may sit below the visible area.
        app.onNodeWithText("Latte Art Workshop").tap()
        app.awaitText("Event Details")
    }

    private fun noSubscribePrompt() =
        app.onAllNodesWithText("Subscribe for Update", substring = true).fetchSemanticsNodes().isEmpty()

    @Test
    fun theSubscribePromptIsOnlyForASignedInMemberWithEveryChannelOff() {
        app.awaitText("Latte Art Workshop")
        openLatteArt()
        assertTrue(noSubscribePrompt())
        // The first "Icon" node leads back from Event Details before the member signs in.
        app.onAllNodesWithContentDescription("Icon").onFirst().performClick()

        // A member already on the email list has at least one channel on, so no prompt is
        // expected.
        app.signIn(mailingLists = listOf("Bites for The Food Purveyor"))
        openLatteArt()
        assertTrue(noSubscribePrompt())
    }

    @Test
    fun aWrongNumberOrCodeIsRefused() {
        val member = app.signIn()
        app.onNodeWithText("Verify your mobile number").tap()
        app.awaitText("Verify Mobile No")
        // Two digits keep NEXT disabled; the member's own number with a leading "+" enables it.
        app.onNode(hasSetTextAction()).performTextReplacement("12")
        app.onNodeWithText("NEXT").assertIsNotEnabled()
        app.onNode(hasSetTextAction()).performTextReplacement("+" + member.mobile)
        app.onNodeWithText("NEXT").assertIsEnabled().performClick()
        app.awaitText("OTP Sent")
        app.onNodeWithText("OK").performClick()
        app.awaitText("6-digit code")
        // Picks a code that differs from the one issued: "111111" if the issued code is "000000",
        // otherwise "000000".
        val wrong = if (StandIns.loyalty.otps["+" + member.mobile] == "000000") "111111" else "000000"
        // The empty text field is the code field.
        app.onNode(hasSetTextAction() and hasText("")).performTextReplacement(wrong)
        // The last NEXT is the code screen's button, above the number screen.
        app.onAllNodesWithText("NEXT").onLast().performClick()
        app.awaitText("Code invalid")
        assertNotEquals("true", member.fields["verifiedMobile"])
    }

    @Test
    fun onlyTheMessageOpenedIsReadAndALinkLeadsWhereItNames() {
        deviceInbox()
        val plain = StandIns.loyalty.blast("Plain ${UUID.randomUUID()}", "<p>Hello</p>", "Nothing to follow.")
        val wallet = StandIns.loyalty.blast("Wallet ${UUID.randomUUID()}", "<p>Hello</p>", "See them: bites://wallet-listing")
        app.signIn()
        app.onNodeWithContentDescription("Inbox").performClick()
        app.awaitText(plain.subject)
        app.onNodeWithText(plain.subject).performClick()
        app.awaitText("Nothing to follow.")
        app.onNodeWithText("LEARN MORE").assertDoesNotExist()
        // Opening a message marks only that one as read.
        assertTrue(SRMManager.getIsRead(plain.id))
        assertFalse(SRMManager.getIsRead(wallet.id))

        app.onAllNodesWithContentDescription("Icon").onFirst().performClick()
        app.onNodeWithText(wallet.subject).performClick()
        app.onNodeWithText("LEARN MORE").performScrollTo().performClick()
        app.awaitText("My Vouchers")
    }
}
