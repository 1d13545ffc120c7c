/*
 * Calls SRM API objects directly, without the UI, and waits with awaitMain for their callbacks.
 * The tests cover a sign-in followed by a profile load, a refused password, a token that expires
 * the session, and a reward costing more than the balance.
 */
package com.norlelio.thefoodpurveyor.manager_srm

import com.norlelio.stubs.StandIns
import com.norlelio.thefoodpurveyor.App
import com.norlelio.thefoodpurveyor.R
import com.norlelio.thefoodpurveyor.awaitMain
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMGetMemberProfileAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMLoginAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMRedeemRewardAPI
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.services.DataRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SRMServerTest {

    private val loyalty = StandIns.loyalty

    /**
     * Turns the callback into a return value: awaitMain blocks until the callback has set outcome,
     * so the !! that follows does not throw.
     */
    private fun login(email: String, password: String): Outcome {
        var outcome: Outcome? = null
        SRMLoginAPI.request(email, password) { outcome = it }
        awaitMain { outcome != null }
        return outcome!!
    }

    @Test
    fun signInThenProfileLandInTheRepository() {
        loyalty.register("ana@mail.example", "60120000001", "secret12", "Ana Lim")
        assertEquals(Outcome.Success(), login("ana@mail.example", "secret12"))

        var loaded = false
        // Runs after login in the same test, and its success flag ends the wait.
        SRMGetMemberProfileAPI.request { success, _ -> loaded = success }
        awaitMain { loaded }
        assertEquals("60120000001", DataRepository.member.value?.mobileNo)
    }

    @Test
    fun aWrongPasswordIsRefused() {
        loyalty.register("ben@mail.example", "60120000002", "secret12", "Ben Ong")
        val failure = login("ben@mail.example", "guess") as Outcome.Failure
        assertEquals(App.context.getString(R.string.unable_to_login), failure.title)
        assertEquals(App.context.getString(R.string.details_incorrect), failure.message)
    }

    @Test
    fun aWrongTokenExpiresTheSession() {
        // The flag is reset to false first, so the wait can only end through this request.
        DataRepository.isSessionExpiredDialogShown.value = false
        DataRepository.token.value = "not-a-token"
        SRMGetMemberProfileAPI.request { _, _ -> }
        awaitMain { DataRepository.isSessionExpiredDialogShown.value == true }
    }

    @Test
    fun aRewardBeyondThePointsIsRefused() {
        loyalty.register("cy@mail.example", "60120000003", "secret12", "Cy Lee")
        // The token comes straight from loyalty.signIn, which skips SRMLoginAPI. The member has
        // earned no points, so VT-LATTE is out of reach.
        DataRepository.token.value = loyalty.signIn("cy@mail.example", "secret12")
        var outcome: Outcome? = null
        SRMRedeemRewardAPI.request("VT-LATTE") { outcome = it }
        awaitMain { outcome != null }
        assertEquals("Insufficient points", (outcome as Outcome.Failure).title)
    }
}
