/*
 * Loads the transaction list for the current card and exposes the repository's transaction map as
 * a list in the map's own iteration order. isLoading is set before the request and cleared in its
 * callback just before the caller's callback gets the same success and outcome. A missing card
 * passes a null card number.
 */
package com.norlelio.thefoodpurveyor.reward

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map

import com.norlelio.thefoodpurveyor.manager_srm.api.SRMGetTransactionListAPI
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.services.DataRepository

class TransactionHistoryViewModel : ViewModel() {
    private val _transactionHistories get() = DataRepository.transactionHistories
    val transactionHistories = _transactionHistories.map { it?.values?.toList() }
    val card get() = DataRepository.card
    val isLoading = MutableLiveData(false)

    fun getTransactionHistory(callback: (Boolean, Outcome) -> Unit) {
        isLoading.value = true
        SRMGetTransactionListAPI.request(card.value?.cardNo) { success, outcome ->
            this.isLoading.value = false
            callback(success, outcome)
        }
    }
}
