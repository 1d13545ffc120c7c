package com.norlelio.thefoodpurveyor

import com.norlelio.stubs.StandIns
import com.norlelio.thefoodpurveyor.manager_adhoc.AdhocDataManager
import com.norlelio.thefoodpurveyor.manager_cms.CMSManager
import com.norlelio.thefoodpurveyor.manager_cms.api.CMSGetAllRewardsAPI
import com.norlelio.thefoodpurveyor.manager_gamification.api.GamificationGetTokenAPI
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.services.DataRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The content, shop-banner and gamification calls, each against its stand-in. */
@RunWith(RobolectricTestRunner::class)
class ServerCallsTest {

    private val standIns = StandIns

    @Test
    fun rewardsComeAfterATokenIsFetched() {
        CMSManager.token_ = null
        var outcome: Outcome? = null
        CMSGetAllRewardsAPI.request { outcome = it }
        awaitMain { outcome != null }
        assertEquals(Outcome.Success(), outcome)
        assertTrue(CMSManager.token_!!.startsWith("Bearer "))
        // the draft reward is not published
        assertEquals(setOf("reward-latte", "reward-cake", "reward-hamper"), DataRepository.rewards.value?.keys)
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
}
