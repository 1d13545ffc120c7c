package com.norlelio.thefoodpurveyor

import android.app.NotificationManager
import android.content.Context
import android.provider.Settings
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.google.firebase.messaging.RemoteMessage
import com.norlelio.stubs.StandIns
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMLoginAPI
import com.norlelio.thefoodpurveyor.services.DataRepository
import com.norlelio.thefoodpurveyor.services.MarketingReminderSchedule
import com.norlelio.thefoodpurveyor.services.SharedPreferences
import com.norlelio.thefoodpurveyor.tools.showErrorDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class ShopPushAndDialogsTest {
    /**
     * Order 0 makes signedOut the outer rule: its setup runs before the compose rule's, and its
     * teardown runs after.
     */
    @get:Rule(order = 0)
    val signedOut = signedOut()

    /**
     * The empty compose rule launches nothing; it finds the composition of the MainActivity that
     * start() opens.
     */
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private val loyalty = StandIns.loyalty

    /**
     * Registers a member with a random address and a mobile of "601" plus seven digits, then signs
     * in before any activity runs. It returns the member for the assertions.
     */
    private fun signedInMember() = loyalty.register(
        "m${UUID.randomUUID()}@mail.example", "601${(1000000..9999999).random()}", "Secret#12", "Mei Tan"
    ).also { member ->
        var done = false
        // The callback ignores the result; it only marks that the request has answered.
        SRMLoginAPI.request(member.email, "Secret#12") { done = true }
        // Blocks until the login callback has run, so a later launch already finds the session.
        awaitMain { done }
    }

    /**
     * A null intent launches the default MainActivity; a given intent carries a notification's
     * intent or extras such as blastID.
     */
    private fun start(intent: android.content.Intent? = null) =
        if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch<MainActivity>(intent)

    @Test
    fun shopTabShowsTheBannerAndOpensTheSiteAfterConfirming() {
        start().use { scenario ->
            compose.awaitText("Latte Art Workshop")
            compose.onNodeWithText("Shop").performClick()
            compose.settle { DataRepository.bitesShopImageUrl.value?.startsWith(StandIns.adhoc.imageLink!! + "?t=") == true }
            // the page scrolls, so its closing notice can be brought into view on any screen or font size
            compose.onNodeWithText("Due to security reason", substring = true).performScrollTo().assertIsDisplayed()
            // Matched in the unmerged tree, where the label is a node of its own.
            compose.onNodeWithText("SHOP ONLINE NOW", useUnmergedTree = true).performClick()
            compose.awaitText("Open in browser")
            compose.onNodeWithText("Continue").performClick()
            // The "Continue" answer starts a browser intent, which the shadow records instead of
            // running; its data is the shop URL.
            scenario.onActivity { activity ->
                assertEquals("https://www.pantryshop.example/", shadowOf(activity).nextStartedActivity.dataString)
            }
        }
    }

    @Test
    fun pushMessageNotifiesAndItsIntentOpensTheInboxOfAMember() {
        signedInMember()
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        // An empty inbox under this device's ANDROID_ID is put in place before the blast, so the
        // message can be delivered to this device.
        loyalty.inbox[Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)] = mutableListOf()
        val blast = loyalty.blast("Double points weekend", "Earn double points", "<p>Only this weekend.</p>")

        // The service is built through Robolectric so its create step has run before a message
        // carrying only the blastID data entry is delivered.
        Robolectric.buildService(FirebaseMessaging::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("bites@fcm.example").setMessageId("1").addData("blastID", blast.id).build())
        // single() fails unless exactly one notification was posted.
        val notification = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        // The intent saved in the notification's PendingIntent is the one a tap would send; it is
        // replayed below.
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component?.className)

        start(intent).use {
            compose.awaitText("Double points weekend")
            // Once the inbox has opened the blast, the pending blastID is cleared.
            assertEquals(null, DataRepository.blastID.value)
        }
    }

    @Test
    fun blastTappedWhileSignedOutOpensTheInboxOnceSignedIn() {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        loyalty.inbox[Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)] = mutableListOf()
        val blast = loyalty.blast("Tasting night for members", "Taste the new menu", "<p>This Friday only.</p>")
        val member = loyalty.register("m${UUID.randomUUID()}@mail.example", "601${(1000000..9999999).random()}", "Secret#12", "Mei Tan")

        // The blastID extra arrives while nobody is signed in, so it stays pending.
        start(android.content.Intent(context, MainActivity::class.java).putExtra("blastID", blast.id)).use {
            compose.awaitText("Latte Art Workshop")
            // Signing in while the activity is up is what lets the pending blast open the inbox.
            SRMLoginAPI.request(member.email, "Secret#12") { }
            compose.awaitText("Tasting night for members")
            assertEquals(null, DataRepository.blastID.value)
        }
    }

    @Test
    fun emailReminderOkSubscribesAndMaybeLaterCountsADismissal() {
        // Clears the email reminder schedule so that this run's first launch shows the prompt.
        MarketingReminderSchedule(MarketingReminderSchedule.Channel.EMAIL).clear()
        val member = signedInMember()
        start().use {
            compose.awaitText("Maybe Later")
            compose.onNodeWithText("Maybe Later").performClick()
            assertEquals(1, SharedPreferences.emailSubscribeDismissCount)
        }
        // five launches after a first dismissal bring it back
        SharedPreferences.emailSubscribeLaunchCount = 4
        // With the dismissal counted and the launch count set, this launch is expected to show the
        // prompt again, offering "OK!".
        start().use {
            compose.awaitText("OK!")
            compose.onNodeWithText("OK!").performClick()
            // the schedule is cleared once the update has answered
            compose.settle { member.mailingLists.contains("Bites for The Food Purveyor") && SharedPreferences.emailSubscribeDismissCount == 0 }
            assertEquals(0, SharedPreferences.emailSubscribeDismissCount)
        }
    }

    @Test
    fun rejectedTokenBringsSessionExpiredAndOkLogsOut() {
        val member = signedInMember()
        // Drops every token that maps to this member, so the server rejects the stored token at
        // launch.
        loyalty.tokens.values.removeAll { it == member.id }
        start().use {
            compose.awaitText("Session Expired")
            compose.onNodeWithText("OK").performClick()
            compose.awaitText("SIGN IN")
            assertEquals(false, SharedPreferences.isLoggedIn)
        }
    }

    @Test
    fun errorDialogShowsItsTextsAndClosesOnTap() {
        start().use {
            compose.awaitText("Home")
            // Called directly rather than from a screen, so this checks only the dialog's own
            // texts and dismissal.
            showErrorDialog("Voucher Fully Redeemed", "Look out for other promotions.", "Got it")
            compose.awaitText("Look out for other promotions.")
            compose.onNodeWithText("Got it").performClick()
            compose.settle { DataRepository.isErrorDialogShown.value == false }
            compose.onNodeWithText("Voucher Fully Redeemed").assertDoesNotExist()
        }
    }

    @Test
    fun launchAndLoginRecordsReachTheReceivers() {
        val member = signedInMember()
        start().use {
            compose.awaitText("Latte Art Workshop")
            // Waits with the larger bound of 30_000, as both an AppLaunch snapshot and some
            // telemetry must have arrived.
            compose.settle(30_000) {
                StandIns.snapshot.entries.any { it.body.toString().contains("AppLaunch") } &&
                    StandIns.telemetry.received.values.any { it.isNotEmpty() }
            }
        }
        // The newest Login record must carry the member's email in the member-id header.
        val login = StandIns.snapshot.entries.last { it.body.toString().contains("Login") }
        assertEquals(member.email, login.headers["x-map72-user-member-id"])
        assertTrue(StandIns.snapshot.entries.any { it.headers["x-map72-app-id"] == "com.foodpurveyor.bites" })
    }
}
