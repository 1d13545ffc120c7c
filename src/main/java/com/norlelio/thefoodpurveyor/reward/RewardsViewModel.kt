/*
 * Refreshes the rewards screen by chaining CMS and SRM requests, while its properties forward to
 * the shared DataRepository LiveData. getData starts each request only inside the previous one's
 * completion callback, so event content types, banners and events load before reward content
 * types, banners and rewards. The SRM card and reward requests follow only when the user is logged
 * in at the moment the last CMS request completes. isRefreshing is cleared when the final callback
 * of whichever branch runs.
 */
package com.norlelio.thefoodpurveyor.reward

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norlelio.thefoodpurveyor.manager_cms.Reward
import com.norlelio.thefoodpurveyor.manager_cms.RewardBanner
import com.norlelio.thefoodpurveyor.manager_cms.RewardContentType
import com.norlelio.thefoodpurveyor.manager_cms.api.CMSGetAllEventsAPI
import com.norlelio.thefoodpurveyor.manager_cms.api.CMSGetAllRewardsAPI
import com.norlelio.thefoodpurveyor.manager_cms.api.CMSGetEventBannersAPI
import com.norlelio.thefoodpurveyor.manager_cms.api.CMSGetEventContentTypesAPI
import com.norlelio.thefoodpurveyor.manager_cms.api.CMSGetRewardBannersAPI
import com.norlelio.thefoodpurveyor.manager_cms.api.CMSGetRewardContentTypesAPI
import com.norlelio.thefoodpurveyor.manager_srm.Card
import com.norlelio.thefoodpurveyor.manager_srm.Member
import com.norlelio.thefoodpurveyor.manager_srm.Voucher
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMGetAllRewardsAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMGetCardDetailsAPI
import com.norlelio.thefoodpurveyor.services.DataRepository

class RewardsViewModel : ViewModel() {
    /**
     * Only this flag is held by the view model itself. The other properties are getters that
     * forward to DataRepository on every access.
     */
    val isRefreshing = MutableLiveData(false)
    val isLoggedIn: MutableLiveData<Boolean> get() = DataRepository.isLoggedIn
    val member: MutableLiveData<Member?> get() = DataRepository.member
    val card: MutableLiveData<Card?> get() = DataRepository.card
    val walletVouchers: MutableLiveData<Map<String, Voucher>> get() = DataRepository.walletVouchers
    val rewards: MutableLiveData<Map<String, Reward>> get() = DataRepository.rewards
    val rewardBanners: MutableLiveData<Map<String, RewardBanner>> get() = DataRepository.rewardBanners
    val rewardContentTypes: MutableLiveData<Map<String, RewardContentType>> get() = DataRepository.rewardContentTypes

    fun getData() {
        // The flag is set before the first request, so the UI shows progress across the whole
        // chain rather than per request.
        isRefreshing.value = true

        CMSGetEventContentTypesAPI.request {
            CMSGetEventBannersAPI.request {
                CMSGetAllEventsAPI.request {
                    CMSGetRewardContentTypesAPI.request {
                        CMSGetRewardBannersAPI.request {
                            CMSGetAllRewardsAPI.request {
                                // Login state is read when the CMS chain finishes, not when
                                // getData was called. Comparing with == true treats a null value
                                // as logged out.
                                if (isLoggedIn.value == true) {
                                    // Card details are requested before SRM rewards. Both callback
                                    // arguments are ignored in each, so the flag clears whatever
                                    // those requests report.
                                    SRMGetCardDetailsAPI.request { _, _ ->
                                        SRMGetAllRewardsAPI.request { _, _ ->
                                            isRefreshing.value = false
                                        }
                                    }
                                } else {
                                    // Logged-out users skip both SRM requests, so only the CMS
                                    // data is refreshed.
                                    isRefreshing.value = false
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
