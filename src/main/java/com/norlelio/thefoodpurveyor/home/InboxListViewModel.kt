/*
 * Exposes the shared inbox and login state and fetches the inbox unless login is explicitly false,
 * so a null login value still sends the request.
 */
package com.norlelio.thefoodpurveyor.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMGetInboxAPI
import com.norlelio.thefoodpurveyor.services.DataRepository

class InboxListViewModel : ViewModel() {
    val inbox get() = DataRepository.inbox
    val isLoggedIn get() = DataRepository.isLoggedIn
    val isLoading = MutableLiveData(false)

    fun getInbox(callback: () -> Unit) {
        if (isLoggedIn.value == false) return
        SRMGetInboxAPI.request { callback() }
    }
}
