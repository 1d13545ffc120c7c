/*
 * Exposes the shared login state, member and card from DataRepository to the profile screen, along
 * with logout and a manual refresh. getMemberProfile brackets SRMGetMemberProfileAPI with
 * isRefreshing. Its callback ignores the returned member and only reports failures, as a toast.
 */
package com.norlelio.thefoodpurveyor.account

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.thefoodpurveyor.manager_srm.Card
import com.norlelio.thefoodpurveyor.manager_srm.Member
import com.norlelio.thefoodpurveyor.manager_srm.SRMManager
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMGetMemberProfileAPI
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.services.DataRepository
import com.norlelio.thefoodpurveyor.tools.showSimpleToast

class MyProfileViewModel : ViewModel() {
    val isRefreshing = MutableLiveData(false)

    /**
     * Each getter returns the repository's own LiveData, so observers here watch the same
     * instances other screens share.
     */
    val isLoggedIn: MutableLiveData<Boolean>
        get() {
            return DataRepository.isLoggedIn
        }

    val member: MutableLiveData<Member?>
        get() {
            return DataRepository.member
        }

    val card: MutableLiveData<Card?>
        get() {
            return DataRepository.card
        }

    fun logout() {
        // Logout is delegated entirely; this model resets none of its own state.
        SRMManager.logout()
    }

    fun getMemberProfile() {
        isRefreshing.value = true

        SRMGetMemberProfileAPI.request() { member, outcome ->
            isRefreshing.value = false

            when (outcome) {
                is Outcome.Success -> {

                }

                is Outcome.Failure -> {
                    showSimpleToast(outcome.message)
                }
            }
        }
    }
}
