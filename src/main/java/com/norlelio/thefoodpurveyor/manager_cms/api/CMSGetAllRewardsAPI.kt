/*
 * Fetches the published rewards from the CMS GraphQL endpoint and reports how the fetch went
 * through a caller-supplied Outcome callback. The object builds one Retrofit service from
 * CMSManager.retrofit and keeps a fixed query in params. request() wraps the caller's callback in
 * a CMSGetAllRewardsAPIRequestCallback and sends the call through CMSManager.safeCallAPI. Result
 * and RewardData mirror the JSON shape data.reward, which is where the list of Reward items is
 * read from.
 */
package com.norlelio.thefoodpurveyor.manager_cms.api

import com.norlelio.thefoodpurveyor.manager_cms.CMSManager
import com.norlelio.thefoodpurveyor.manager_cms.Reward
import com.norlelio.thefoodpurveyor.models.Outcome
import kotlinx.serialization.Serializable
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

object CMSGetAllRewardsAPI {
    internal val apiName: String = this.javaClass.simpleName
    private val manager = CMSManager.retrofit.create(Interface::class.java)
    /**
     * The query asks for up to 1000 published rewards, most recently modified first; the
     * callback's error logging reads this same params value.
     */
    val params = Parameter("{ reward(first: 1000, status: PUBLISHED, orderBy: {modifiedUtc: DESC}) { contentItemId displayText name rewardCatalogueType { contentItems { ... on RewardCatalogueType { contentItemId displayText catalogueName sortPriority } } } displayStartDate displayEndDate eventStartDate eventEndDate displayInRewardCatalogue tierEligibility { contentItems { displayText } } voucherTypeCode rewardCode rewardPointsRequired retailPrice mobileImage { urls } pageContent termsAndConditions sortPriority tags } }")

    fun request(outcome: (Outcome) -> Unit) {
        // Name of the method that called request
        val functionName = Thread.currentThread().stackTrace[2].methodName
        val callback =
            CMSGetAllRewardsAPIRequestCallback(outcome = outcome, functionName = functionName)
        // The trailing lambda passes any Outcome that safeCallAPI produces on its own straight to
        // the caller.
        CMSManager.safeCallAPI(manager.api(params), callback) { outcome(it) }
    }

    interface Interface {
        @POST("api/graphql")
        fun api(@Body params: Parameter): Call<Result>
    }

    @Serializable
    data class Parameter(val query: String)

    data class Result(val data: RewardData)
    data class RewardData(val reward: List<Reward>)
}
