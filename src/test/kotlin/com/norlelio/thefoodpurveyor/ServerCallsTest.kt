package com.norlelio.thefoodpurveyor

import com.norlelio.stubs.StandIns
import com.norlelio.stubs.str
import com.norlelio.thefoodpurveyor.manager_adhoc.AdhocDataManager
import com.norlelio.thefoodpurveyor.manager_cms.CMSManager
import com.norlelio.thefoodpurveyor.manager_cms.api.CMSGetAccessTokenAPI
import com.norlelio.thefoodpurveyor.manager_cms.api.CMSGetAllEventsAPI
import com.norlelio.thefoodpurveyor.manager_cms.api.CMSGetAllRewardsAPI
import com.norlelio.thefoodpurveyor.manager_cms.api.CMSGetEventBannersAPI
import com.norlelio.thefoodpurveyor.manager_cms.api.CMSGetRewardBannersAPI
import com.norlelio.thefoodpurveyor.manager_gamification.api.GamificationGetTokenAPI
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.services.DataRepository
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Instant
import java.time.temporal.ChronoUnit

/** The content, shop-banner and gamification calls, each against its stand-in. */
@RunWith(RobolectricTestRunner::class)
class ServerCallsTest {

    private val standIns = StandIns

    @Test
    fun rewardsComeAfterATokenIsFetched() {
        // Clearing the token forces the request to fetch one first. A Bearer token afterwards
        // shows that the fetch happened.
        CMSManager.token = null
        var outcome: Outcome? = null
        CMSGetAllRewardsAPI.request { outcome = it }
        awaitMain { outcome != null }
        assertEquals(Outcome.Success(), outcome)
        assertTrue(CMSManager.token!!.startsWith("Bearer "))
        // the draft reward is not published
        assertEquals(setOf("reward-latte", "reward-cake", "reward-hamper"), DataRepository.rewards.value?.keys)
    }

    @Test
    fun aStaleTokenIsRefreshedEveryTime() {
        // A stale token is set again in each of the four rounds, so the refresh must recover to
        // Success every time, not just once.
        repeat(4) {
            CMSManager.token = "Bearer stale"
            var outcome: Outcome? = null
            CMSGetAllRewardsAPI.request { outcome = it }
            awaitMain { outcome != null }
            assertEquals(Outcome.Success(), outcome)
        }
    }

    @Test
    fun eventsAndBannersOpenedSinceTheFirstRequestAreFetched() {
        // Method references let one loop send all three requests in turn, waiting on each before
        // the next.
        val requests = listOf(CMSGetAllEventsAPI::request, CMSGetEventBannersAPI::request, CMSGetRewardBannersAPI::request)
        fun fetchAll() = requests.forEach { request ->
            var outcome: Outcome? = null
            request { outcome = it }
            awaitMain { outcome != null }
            assertEquals(Outcome.Success(), outcome)
        }
        fetchAll()
        // each content type by the field that opens its items
        val opening = listOf("event" to "displayStartDate", "EventContentBanner" to "eventBannerStartDate", "RewardBanner" to "rewardBannerStartDate")
        // The time is cut to milliseconds, so the string carries at most three fraction digits.
        val now = JsonPrimitive(Instant.now().truncatedTo(ChronoUnit.MILLIS).toString())
        val content = standIns.content
        // Each new item copies the first item of its type and overrides only its id and opening
        // field. The second fetch must then include an item that opened after the first fetch.
        synchronized(content) {
            for ((type, field) in opening) content.items.getValue(type) +=
                JsonObject(content.items.getValue(type)[0] + mapOf("contentItemId" to JsonPrimitive("$type-opened"), field to now))
        }
        try {
            fetchAll()
            assertTrue("event-opened" in DataRepository.events.value!!)
            assertTrue("EventContentBanner-opened" in DataRepository.eventBanners.value!!)
            assertTrue("RewardBanner-opened" in DataRepository.rewardBanners.value!!)
        } finally {
            synchronized(content) {
                for ((type, _) in opening) content.items.getValue(type).removeAll { it.str("contentItemId") == "$type-opened" }
            }
        }
    }

    /** Runs [block] with every client of the content stand-in revoked; gives back their secrets. */
    private fun withoutClients(block: () -> Unit): Collection<String> {
        val content = standIns.content
        val clients = synchronized(content) { content.clients.toMap().also { content.clients.clear() } }
        try {
            block()
        } finally {
            synchronized(content) { content.clients.putAll(clients) }
            // Clearing the token after the clients are restored makes later tests fetch a fresh
            // token rather than reuse whatever this block left.
            CMSManager.token = null
        }
        return clients.values
    }

    /**
     * All log bodies are joined into one string so that a secret can be found anywhere in it.
     */
    private fun snapshotLogs() = standIns.snapshot.entries.let { synchronized(it) { it.joinToString { entry -> entry.body.toString() } } }

    @Test
    fun aRevokedClientsSecretStaysOutOfTheLogs() {
        val secrets = withoutClients {
            var outcome: Outcome? = null
            CMSGetAccessTokenAPI.request { outcome = it }
            awaitMain { outcome != null }
            // The outcome can arrive before the log entry, so this second wait makes sure the
            // call's entry is present before the logs are scanned.
            awaitMain { "CMSGetAccessTokenAPI" in snapshotLogs() }
        }
        // Checks the logs against the secret of every client that was revoked.
        assertTrue(secrets.none { it in snapshotLogs() })
    }

    @Test
    fun aRefusedBannerRequestCarriesTheServersErrors() {
        var outcome: Outcome? = null
        withoutClients {
            // A stale token with no clients gets both the banner call and the token refresh
            // refused, so the failure must carry the server's error text.
            CMSManager.token = "Bearer stale"
            CMSGetEventBannersAPI.request { outcome = it }
            awaitMain(20_000) { outcome != null }
        }
        // The cast fails the test unless the outcome is a Failure.
        val failure = outcome as Outcome.Failure
        assertEquals("Error", failure.title)
        assertTrue(failure.message!!.contains("The access token is missing, invalid or expired."))
    }

    @Test
    fun theShopBannerLinkReachesTheRepository() {
        var outcome: Outcome? = null
        AdhocDataManager.getBitesShopImage { outcome = it }
        awaitMain { outcome != null }
        assertTrue(DataRepository.bitesShopImageUrl.value!!.startsWith("${standIns.adhoc.imageLink}?t="))
    }

    @Test
    fun theBadgePageTokenIsTheServersSignature() {
        var token: String? = null
        GamificationGetTokenAPI.request("M000001", "1767225600") { value, _ -> token = value }
        awaitMain { token != null }
        assertEquals(standIns.gamification.sign("M000001", "1767225600"), token)
    }

    @Test
    fun aRefusedBadgePageTokenCarriesTheServersErrors() {
        var outcome: Outcome? = null
        // An empty member is refused, and the failure message is the server's error list as JSON
        // text.
        GamificationGetTokenAPI.request("", "1767225600") { _, result -> outcome = result }
        awaitMain { outcome != null }
        assertEquals("[\"member and timestamp are required\"]", (outcome as Outcome.Failure).message)
    }
}
