/*
 * Gives the home screen getter-backed views of the shared repository's login, member, card, inbox,
 * wallet and event data, and drives one refresh chain. getData runs the CMS content-type, banner
 * and event requests one after another, each starting inside the previous one's callback. Then,
 * only for a logged-in user, it runs the SRM profile, card, inbox and rewards requests in the same
 * nested order. isRefreshing stays true until the last request of whichever branch is taken calls
 * back.
 */
package com.norlelio.thefoodpurveyor.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.thefoodpurveyor.manager_cms.api.CMSGetAllEventsAPI
import com.norlelio.thefoodpurveyor.manager_cms.api.CMSGetEventBannersAPI
import com.norlelio.thefoodpurveyor.manager_cms.api.CMSGetEventContentTypesAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMGetAllRewardsAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMGetCardDetailsAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMGetInboxAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMGetMemberProfileAPI
import com.norlelio.thefoodpurveyor.services.DataRepository
import com.norlelio.thefoodpurveyor.services.SharedPreferences

class HomeViewModel : ViewModel() {
    val isLoggedIn get() = DataRepository.isLoggedIn
    val member get() = DataRepository.member
    val card get() = DataRepository.card
    val inbox get() = DataRepository.inbox
    val isTermsViewed get() = DataRepository.isTermsViewed
    val walletVouchers get() = DataRepository.walletVouchers
    val events get() = DataRepository.events
    val eventBanners get() = DataRepository.eventBanners
    val eventContentTypes get() = DataRepository.eventContentTypes
    val isRefreshing = MutableLiveData(false)
    var editProfileDialog = MutableLiveData(false)

    /**
     * Copies the persisted terms-viewed flag into the repository on each construction, so
     * isTermsViewed starts from the stored value rather than whatever the repository held before.
     */
    init {
        DataRepository.isTermsViewed.value = SharedPreferences.isTermsViewed
    }

    fun getData() {
        isRefreshing.value = true
        CMSGetEventContentTypesAPI.request {
            CMSGetEventBannersAPI.request {
                CMSGetAllEventsAPI.request {
                    // A null login value counts as logged out, so guests skip the SRM requests and
                    // the refresh ends right after the events request.
                    when (isLoggedIn.value == true) {
                        true -> {
                            SRMGetMemberProfileAPI.request { getMemberSuccess, _ ->
                                SRMGetCardDetailsAPI.request { getCardSuccess, _ ->
                                    SRMGetInboxAPI.request {
                                        SRMGetAllRewardsAPI.request { _, _ ->
                                            isRefreshing.value = false
                                        }
                                    }
                                }
                            }
                        }
                        false -> {
                            isRefreshing.value = false
                        }
                    }
                }
            }
        }
    }
}
