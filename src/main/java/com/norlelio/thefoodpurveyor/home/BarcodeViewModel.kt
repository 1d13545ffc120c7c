/*
 * Exposes the shared repository card and sends a card-details request, holding isRefreshing true
 * from the call until that request's callback runs.
 */
package com.norlelio.thefoodpurveyor.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMGetCardDetailsAPI
import com.norlelio.thefoodpurveyor.services.DataRepository

class BarcodeViewModel : ViewModel() {
    val isRefreshing = MutableLiveData(false)
    val card get() = DataRepository.card

    fun getCard() {
        isRefreshing.value = true
        SRMGetCardDetailsAPI.request { _, _ ->
            isRefreshing.value = false
        }
    }
}
