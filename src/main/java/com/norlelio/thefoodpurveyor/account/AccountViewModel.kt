/*
 * Exposes the shared login, member and card state from DataRepository, and refreshes the member
 * profile on demand, tracking progress in isRefreshing.
 */
package com.norlelio.thefoodpurveyor.account

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norlelio.thefoodpurveyor.manager_srm.api.SRMGetMemberProfileAPI
import com.norlelio.thefoodpurveyor.services.DataRepository

class AccountViewModel: ViewModel() {
    val isRefreshing = MutableLiveData(false)

    val isLoggedIn get() = DataRepository.isLoggedIn
    val member get() = DataRepository.member
    val card get() = DataRepository.card

    fun getData() {
        if (isLoggedIn.value == true) {
            isRefreshing.value = true
            // isRefreshing is cleared in the callback whatever its two results are; when logged
            // out, nothing is requested.
            SRMGetMemberProfileAPI.request { _, _ ->
                isRefreshing.value = false
            }
        }
    }
}
