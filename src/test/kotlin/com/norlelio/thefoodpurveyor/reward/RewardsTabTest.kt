/*
 * Drives the rewards tab under Robolectric. Each test registers a member in loyalty, optionally
 * with points or a voucher, then signs in from the tab and works with points, redemptions,
 * vouchers, promo codes, transaction history or the All Stars page. Results are checked both on
 * screen and in loyalty's vouchers, transactions and member fields. The tap helper scrolls the
 * enclosing scrollable page when a node lies below it before clicking.
 */
package com.norlelio.thefoodpurveyor.reward

import android.Manifest
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.AnnotatedString
import com.norlelio.stubs.Loyalty
import com.norlelio.stubs.StandIns
import com.norlelio.thefoodpurveyor.appRule
import com.norlelio.thefoodpurveyor.findWebView
import com.norlelio.thefoodpurveyor.awaitMain
import com.norlelio.thefoodpurveyor.awaitText
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMRedeemPromoCodeAPI
import com.norlelio.thefoodpurveyor.services.DataRepository
import com.norlelio.thefoodpurveyor.settle
import com.norlelio.thefoodpurveyor.signedOut
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID

/** The rewards tab and the pages it opens, from the start, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class RewardsTabTest {
    @get:Rule(order = 0)
    val signedOut = signedOut()

    @get:Rule(order = 1)
    val app = appRule()
    private val loyalty = StandIns.loyalty

    /** A new member (subscribed to mails, so no reminder pops up) signs in from the rewards tab, which the sign-in closes back to. */
    private fun signIn(points: Int = 0, voucherType: String? = null): Loyalty.Member {
        val id = UUID.randomUUID().toString().take(8)
        // The email and name are built from the same eight-character id, and the mobile is "6013"
        // followed by seven random digits.
        val member = loyalty.register("m$id@mail.example", "6013${(1000000..9999999).random()}", "secret12",
            "Member $id", mailingLists = listOf("Bites for The Food Purveyor"))
        // Points and the voucher are added to loyalty before sign-in, so the tab's first load
        // already shows them.
        if (points != 0) loyalty.earn(member, points)
        // The voucher runs from now until 30 days ahead, so it counts as active.
        if (voucherType != null) loyalty.vouchers += Loyalty.Voucher("V-$id", member.id, voucherType, "Points Redemption",
            StandIns.content.reward(voucherType), Instant.now(), Instant.now().plus(30, ChronoUnit.DAYS))
        app.awaitText("Latte Art Workshop")
        app.onNodeWithText("Rewards").performClick()
        app.awaitText("Sign in to collect points")
        // Index 0 is the tab's SIGN IN. Once the dialog is open, index 1 at the later click is the
        // dialog's button.
        app.onAllNodesWithText("SIGN IN")[0].performClick()
        app.awaitText("e.g. janedoe@email.com")
        app.onAllNodes(hasSetTextAction())[0].performTextInput(member.email)
        app.onAllNodes(hasSetTextAction())[1].performTextInput("secret12")
        app.onAllNodesWithText("SIGN IN")[1].performClick()
        app.awaitText("My Points")
        // The card loads after "My Points" appears, so this waits for the member's card number.
        app.settle { DataRepository.card.value?.cardNo == member.cardNo }
        return member
    }

    /** Taps the first node showing [text], after scrolling its page when the node lies below the page's bottom. */
    private fun tap(text: String) {
        val node = hasText(text)
        // Finds scrollable containers, those with a vertical scroll range, that hold the node. The
        // first one found is treated as its page.
        val page = app.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange) and hasAnyDescendant(node))
        if (page.fetchSemanticsNodes().isNotEmpty()) {
            val target = app.onAllNodes(node)[0].fetchSemanticsNode()
            val view = page[0].fetchSemanticsNode().boundsInRoot
            // dy is the distance from the page's centre to the node's centre. For a node at y 900
            // with height 40 on a page centred at 400, dy = 900 + 20 - 400 = 520.
            val dy = target.positionInRoot.y + target.size.height / 2f - view.center.y
            // Scrolls only when the node's bottom is past the page's bottom. Nodes already in view
            // are clicked as they are.
            if (target.positionInRoot.y + target.size.height > view.bottom) page[0].performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, dy) }
        }
        app.onAllNodes(node)[0].performClick()
    }

    private fun vouchersOf(member: Loyalty.Member) = loyalty.vouchers.filter { it.memberId == member.id }

    @Test
    fun aSignedInMemberSeesPointsVouchersAndCatalogues() {
        // 700 points and one VT-CAKE voucher should show "700 pts", "See All (1)", an expiry line
        // and a 500-point catalogue entry.
        signIn(points = 700, voucherType = "VT-CAKE")
        app.awaitText("700 pts")
        app.awaitText("See All (1)")
        app.awaitText("Expires:")
        app.awaitText("500 points")
    }

    @Test
    fun redeemingARewardGivesAVoucherAndLowersThePoints() {
        val member = signIn(points = 700)
        app.awaitText("Drinks")
        tap("See All")
        tap("Free Latte")
        // Free Latte costs 500 points, so the 700-point balance should later read 200 pts.
        app.awaitText("500 pts | RP: RM12.00")
        app.onNodeWithText("Redeem").performClick()
        app.awaitText("Redeem this reward with 500 points from your point balance.")
        app.onNodeWithText("Yes").performClick()
        app.awaitText("Redemption successful")
        app.onNodeWithText("OK").performClick()
        // a member without push notifications is asked to turn them on; OK! updates the profile
        app.awaitText("OK!")
        app.onNodeWithText("OK!").performClick()
        // Waits until OK! has set notifyPush on loyalty's member record.
        app.settle { member.fields["notifyPush"] == "true" }
        assertEquals(listOf("VT-LATTE"), vouchersOf(member).map { it.typeCode })
        // Two taps on the first node described "Icon" lead to a screen showing the new balance.
        repeat(2) { app.onAllNodesWithContentDescription("Icon")[0].performClick() }
        app.awaitText("200 pts")
        app.awaitText("Expires:")
    }

    @Test
    fun tooFewPointsShowTheAppsMessageAndChangeNothing() {
        val member = signIn(points = 100)
        app.awaitText("Free Latte")
        tap("Free Latte")
        app.onNodeWithText("Redeem").performClick()
        app.onNodeWithText("Yes").performClick()
        app.awaitText("Sorry, you do not have enough points for this reward redemption.")
        // 100 points is below the 500 needed, so the balance stays at 100 and no voucher is
        // created.
        assertEquals(100, loyalty.balance(member))
        assertTrue(vouchersOf(member).isEmpty())
    }

    @Test
    fun usingAVoucherShowsItsCodeMovesItToUsedAndSavesTheScreen() {
        val member = signIn(voucherType = "VT-LATTE")
        val voucher = vouchersOf(member).single()
        app.awaitText("See All (1)")
        tap("See All (1)")
        app.awaitText("Active")
        app.onNodeWithText("Free Latte").performClick()
        app.awaitText(voucher.no)
        tap("Use Voucher")
        app.onNodeWithText("Yes").performClick()
        app.awaitText("Redemption Successful!")
        app.awaitText(voucher.no)
        app.awaitText("Please screenshot this page")
        // Using the voucher must set usedOn on loyalty's record.
        assertTrue(voucher.usedOn != null)
        app.onNodeWithContentDescription("Barcode").performClick()
        app.onNodeWithContentDescription("QR Code").assertExists()
        // DONE turns on once the countdown of 5 seconds has run out, then saves the screen to the gallery
        app.onNodeWithText("DONE").assertIsNotEnabled()
        // Each settle pass moves the Compose clock forward one second, until DONE no longer
        // carries the Disabled property.
        app.settle { app.mainClock.advanceTimeBy(1_000); SemanticsProperties.Disabled !in app.onNodeWithText("DONE").fetchSemanticsNode().config }
        // The media permissions are granted up front so saving the screen goes ahead without a
        // permission prompt.
        shadowOf(app.activity.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        val gallery = ByteArrayOutputStream()
        // The image written to that gallery URI is captured in gallery, and its size then shows
        // that bytes were saved.
        shadowOf(app.activity.contentResolver).apply { setNextDatabaseIdForInserts(0) }
            .registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), gallery)
        app.onNodeWithText("DONE").performClick()
        app.onNodeWithText("Yes").performClick()
        app.awaitText("Screenshot Saved")
        assertTrue(gallery.size() > 0)
        app.onNodeWithText("OK").performClick()
        app.onNodeWithText("Used & Expired").performClick()
        app.awaitText("Used on")
    }

    @Test
    fun theVoucherMenuAsksToCancelItThroughContactUs() {
        val member = signIn(voucherType = "VT-LATTE")
        val voucher = vouchersOf(member).single()
        app.awaitText("Expires:")
        tap("Free Latte")
        app.awaitText(voucher.no)
        // The second node described "Icon" opens the voucher's menu.
        app.onAllNodesWithContentDescription("Icon")[1].performClick()
        app.onNodeWithText("Request cancel voucher").performClick()
        app.awaitText("Voucher code: ${voucher.no}")
    }

    @Test
    fun aPromoCodeBecomesAVoucher() {
        val member = signIn()
        tap("Enter Promo Code")
        app.onNode(hasSetTextAction()).performTextInput("HELLOBITES")
        app.onNodeWithText("APPLY").performClick()
        app.awaitText("Go to “My Vouchers” in this app to use your reward.")
        // HELLOBITES must produce exactly one voucher, of type VT-LATTE.
        assertEquals(listOf("VT-LATTE"), vouchersOf(member).map { it.typeCode })
    }

    @Test
    fun anUnknownOrUsedPromoCodeShowsTheAppsMessage() {
        val member = signIn()
        var redeemed = false
        // Redeeming HELLOBITES directly first means the code is already used when it is typed
        // below.
        SRMRedeemPromoCodeAPI.request(member.cardNo, "HELLOBITES", "PROMO-WELCOME") { redeemed = true }
        awaitMain { redeemed }
        tap("Enter Promo Code")
        // NOPE is unknown and HELLOBITES is used, and both must show the same message. The field
        // is emptied through SetText after each attempt so the next code does not join the old
        // text.
        for (code in listOf("NOPE", "HELLOBITES")) {
            app.onNode(hasSetTextAction()).performTextInput(code)
            app.onNodeWithText("APPLY").performClick()
            app.awaitText("Please check eligibility and try again.")
            app.onNodeWithText("OK").performClick()
            app.onNode(hasSetTextAction()).performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString("")) }
        }
        // Only the voucher from the direct redemption exists.
        assertEquals(1, vouchersOf(member).size)
    }

    @Test
    fun theLastThreeMonthsOfTransactionsShowAndATapOpensTheReceipt() {
        val member = signIn(points = 700)
        // A transaction 120 days old falls outside the last three months, so "Old Outlet" must not
        // be listed.
        loyalty.transactions += Loyalty.Transaction(-1, member.id, Instant.now().minus(120, ChronoUnit.DAYS), "SALES", 40, "OUT001", "Old Outlet", "R-OLD")
        tap("Transaction History")
        app.awaitText("+700 pts")
        assertTrue(app.onAllNodesWithText("Old Outlet", substring = true).fetchSemanticsNodes().isEmpty())
        app.onNodeWithText("Points Collected (Bites Outlet)").performClick()
        val receipt = loyalty.transactions.single { it.memberId == member.id && it.points == 700 }.receiptNo
        // Tapping the entry opens a URL built from the 700-point transaction's receipt number.
        assertEquals(Uri.parse("https://receipts.example/$receipt"), shadowOf(app.activity).nextStartedActivity.data)
    }

    @Test
    fun theAllStarPageLoadsWithTheServersSignature() {
        val member = signIn()
        tap("Bites All Stars")
        var url: Uri? = null
        app.settle {
            // Each pass looks for a WebView in the window and reads its last loaded URL. The wait
            // ends once that URL carries a signature parameter.
            url = app.activity.window.decorView.findWebView()?.let { shadowOf(it).lastLoadedUrl }?.let(Uri::parse)
            url?.getQueryParameter("signature") != null
        }
        assertEquals(member.id, url!!.getQueryParameter("member"))
        // The signature must equal gamification.sign applied to the member id and the URL's own
        // timestamp.
        assertEquals(StandIns.gamification.sign(member.id, url!!.getQueryParameter("timestamp")!!), url!!.getQueryParameter("signature"))
    }
}
