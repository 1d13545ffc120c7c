/*
 * Holds state for the voucher success screen. The voucher property looks up the navigation
 * argument's voucherNo in the shared used or expired voucher map. isCountdownStarted is a plain
 * flag owned by this view model. The factory builds the view model with its navigation arguments.
 */
package com.norlelio.thefoodpurveyor.reward

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.lifecycle.map

import com.norlelio.thefoodpurveyor.manager_srm.Voucher
import com.norlelio.thefoodpurveyor.navigation.reward.VoucherSuccess
import com.norlelio.thefoodpurveyor.services.DataRepository

class VoucherSuccessViewModel(val args: VoucherSuccess.VoucherSuccessArgs?) : ViewModel() {
    private val usedExpiredVouchers get() = DataRepository.usedExpiredVouchers
    /**
     * Because this is a getter, each read creates a new mapped LiveData. It emits null when the
     * args, the number, the map or the entry is missing.
     */
    val voucher: LiveData<Voucher?> get() = usedExpiredVouchers.map { it?.get(args?.voucherNo) }
    val isCountdownStarted = MutableLiveData(false)
}

class VoucherSuccessFactory(args: VoucherSuccess.VoucherSuccessArgs?) : ViewModelProvider.Factory by viewModelFactory({ initializer { VoucherSuccessViewModel(args) } })
