package com.norlelio.thefoodpurveyor.home

import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.norlelio.stubs.Loyalty
import com.norlelio.stubs.StandIns
import com.norlelio.stubs.str
import com.norlelio.thefoodpurveyor.App
import com.norlelio.thefoodpurveyor.AppRule
import com.norlelio.thefoodpurveyor.appRule
import com.norlelio.thefoodpurveyor.back
import com.norlelio.thefoodpurveyor.awaitGone
import com.norlelio.thefoodpurveyor.signedOut
import com.norlelio.thefoodpurveyor.awaitText
import com.norlelio.thefoodpurveyor.manager_srm.SRMManager
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMLoginAPI
import com.norlelio.thefoodpurveyor.services.DataRepository
import com.norlelio.thefoodpurveyor.services.SharedPreferences
import com.norlelio.thefoodpurveyor.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.util.UUID
import kotlin.random.Random

/** A new member with [points] and [mailingLists], signed in through the app's SRMLoginAPI once the home tab is up. */
fun AppRule.signIn(points: Int = 0, mailingLists: List<String> = emptyList()): Loyalty.Member {
    // The app must be up first, because the sign-in below is picked up by the running activity.
    awaitText("Latte Art Workshop")
    val email = "home-${UUID.randomUUID()}@mail.example"
    // nextInt excludes its upper bound, so the mobile is "6012" followed by seven digits.
    val mobile = "6012" + Random.nextInt(1_000_000, 9_999_999)
    val member = StandIns.loyalty.register(email, mobile, "secret12", "Hana Home", mailingLists = mailingLists)
    if (points > 0) StandIns.loyalty.earn(member, points)
    SRMLoginAPI.request(email, "secret12") {}
    // Matching the card number keeps a previous member's state from ending the wait.
    settle { DataRepository.isLoggedIn.value == true && DataRepository.card.value?.cardNo == member.cardNo }
    awaitText("Hi, Hana Home")
    // The email prompt may or may not show; counting nodes first avoids a failure when it is
    // absent.
    if (onAllNodesWithText("Maybe Later").fetchSemanticsNodes().isNotEmpty()) onNodeWithText("Maybe Later").performClick()
    return member
}

/** Taps [this] once scrolled into view; the bottom bar may cover the lower edge of the scroll area. */
fun SemanticsNodeInteraction.tap() = performScrollTo().performSemanticsAction(SemanticsActions.OnClick)

/** The device's inbox at the loyalty stand-in, as UpdateDeviceInfo would have made it. */
fun deviceInbox() = StandIns.loyalty.inbox.getOrPut(
    Settings.Secure.getString(App.context.contentResolver, Settings.Secure.ANDROID_ID)
) { mutableListOf() }

@RunWith(RobolectricTestRunner::class)
class HomeTabTest {
    @get:Rule(order = 0)
    val signedOut = signedOut()

    @get:Rule(order = 1)
    val app = appRule()

    @Test
    fun signedOutHomeShowsTheContentAndOffersSignIn() {
        app.awaitText("Latte Art Workshop")
        app.onNodeWithText("Workshops").assertExists()
        app.onNodeWithText("SIGN IN").performClick()
        app.awaitText("SIGN IN WITH EMAIL")
    }

    @Test
    fun signedInHomeShowsThePoints() {
        app.signIn(points = 1234)
        // 1234 points are shown with a grouping comma, as "1,234 pts".
        app.awaitText("1,234 pts")
    }

    @Test
    fun anEventListOpensItsDetailsWhereTheMemberSubscribes() {
        val member = app.signIn()
        // Index 1 is the second "See All" on the page, which opens the event list.
        app.onAllNodesWithText("See All")[1].tap()
        app.awaitText("Harvest Fair")
        app.onNodeWithText("Latte Art Workshop").assertDoesNotExist()
        app.onNodeWithText("Harvest Fair").performClick()
        app.awaitText("Event Details")
        // The toggle subscribes the member: the email list and push are both set, and the prompt
        // disappears.
        app.onNode(isToggleable()).performScrollTo().performClick()
        app.awaitGone("Subscribe for Update", substring = true)
        assertEquals(listOf("Bites for The Food Purveyor"), member.mailingLists)
        assertEquals("true", member.fields["notifyPush"])
    }

    @Test
    fun storesAreFilteredSearchedAndOpenTheMap() {
        app.awaitText("Store locator")
        app.onNodeWithText("Store locator").tap()
        app.awaitText("Bites Damansara")
        app.onNodeWithText("Bites Bangsar").assertExists()
        // The Grocer filter keeps Damansara and hides Bangsar.
        app.onNodeWithText("Grocer").performClick()
        app.awaitGone("Bites Bangsar")
        app.onNodeWithText("Bites Damansara").performClick()
        val map = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, map.action)
        // The geo URI puts the coordinates in its path and again in q, followed by the store name
        // in brackets.
        assertEquals("geo:3.1470,101.6170?q=3.1470,101.6170(Bites Damansara)", map.data.toString())

        app.back()
        app.awaitText("Bites Bangsar")
        // "telawi" matches Bangsar's address only.
        app.onNode(hasSetTextAction()).performTextReplacement("telawi")
        app.awaitGone("Bites Damansara")
        app.onNodeWithText("Bites Bangsar").assertExists()
        // every word counts: "jalan" alone would bring Damansara back
        app.onNode(hasSetTextAction()).performTextReplacement("telawi jalan")
        app.onNodeWithText("Bites Bangsar").assertExists()
        app.onNodeWithText("Bites Damansara").assertDoesNotExist()

        // on a device with no map app, a tap says so instead of crashing
        shadowOf(app.activity.application).checkActivities(true)
        app.onNodeWithText("Bites Bangsar").performClick()
        assertEquals("No map application installed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPulledEventListShowsTheEventsTheContentServerAdded() {
        app.awaitText("Latte Art Workshop")
        app.onAllNodesWithText("See All")[1].tap()
        app.awaitText("Harvest Fair")
        val events = StandIns.content.items.getValue("event")
        // Copies the Harvest Fair item under a new id and new names, so a new event exists without
        // any other field changing.
        val fair = JsonObject(events.first { it.str("contentItemId") == "event-harvest-fair" } + mapOf(
            "contentItemId" to JsonPrimitive("event-cider-fair"),
            "displayText" to JsonPrimitive("Cider Fair"),
            "eventName" to JsonPrimitive("Cider Fair")
        ))
        synchronized(StandIns.content) { events += fair }
        try {
            // Swiping down on the scroll area that holds the list pulls it to refresh.
            app.onNode(hasScrollAction() and hasAnyDescendant(hasText("Harvest Fair"))).performTouchInput { swipeDown() }
            app.awaitText("Cider Fair")
            app.onNodeWithText("Harvest Fair").assertExists()
        } finally {
            // The added event is removed again even if the test fails, so other tests see the
            // original list.
            synchronized(StandIns.content) { events -= fair }
        }
    }

    @Test
    fun theBarcodeShowsTheCardNumber() {
        val member = app.signIn()
        app.onNodeWithText("MY BARCODE").performClick()
        app.awaitText(member.cardNo)
        app.onNodeWithContentDescription("Barcode").assertExists()
    }

    @Test
    fun anInboxMessageIsReadAndItsLinkFollowed() {
        deviceInbox()
        val subject = "Latte week ${UUID.randomUUID()}"
        val message = StandIns.loyalty.blast(subject, "<p>Half price lattes</p>", "Come by this week. bites://event/event-latte-art")
        app.signIn()
        app.onNodeWithContentDescription("Inbox").performClick()
        app.awaitText(subject)
        app.onNodeWithText(subject).performClick()
        app.awaitText("Come by this week.")
        assertTrue(SRMManager.getIsRead(message.id))
        app.onNodeWithText("LEARN MORE").performScrollTo().performClick()
        app.awaitText("Event Details")
        app.onNodeWithText("Latte Art Workshop").assertExists()
    }

    @Test
    fun aMemberVerifiesTheirPhone() {
        val member = app.signIn()
        app.onNodeWithText("Verify your mobile number").tap()
        app.awaitText("Verify Mobile No")
        // NEXT is pressed without typing, so the member's stored number is used.
        app.onNodeWithText("NEXT").performClick()
        app.awaitText("OTP Sent")
        app.onNodeWithText("OK").performClick()
        app.awaitText("6-digit code")
        app.onNode(hasSetTextAction() and hasText("")).performTextReplacement(StandIns.loyalty.otps.getValue("+" + member.mobile))
        app.onAllNodesWithText("NEXT").onLast().performClick()
        app.settle { member.fields["verifiedMobile"] == "true" && DataRepository.member.value?.isMobileVerified == true }
        app.awaitGone("Verify your mobile number")
        app.onNodeWithText("Verify Mobile No").assertDoesNotExist()
    }
}
