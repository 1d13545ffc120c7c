/*
 * Backs the voucher details screen. walletVoucher looks up the navigation argument's voucherId in
 * the shared wallet map, and useVoucher sends that id for redemption. The factory lets the view
 * model be built with the navigation arguments.
 */
package com.norlelio.thefoodpurveyor.reward

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.lifecycle.map

import com.norlelio.thefoodpurveyor.manager_srm.api.SRMVoucherRedemptionAPI
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.navigation.reward.VoucherDetails
import com.norlelio.thefoodpurveyor.services.DataRepository

class VoucherDetailsViewModel(val args: VoucherDetails.VoucherDetailsArgs?) : ViewModel() {
    private val _walletVouchers get() = DataRepository.walletVouchers
    /**
     * This emits null when the args, the id or the map is null, or when the map has no entry for
     * the id.
     */
    val walletVoucher = _walletVouchers.map { it?.get(args?.voucherId) }
    val isLoading = MutableLiveData(false)

    fun useVoucher(callback: (Outcome) -> Unit) {
        // With no voucher id, nothing is sent, isLoading stays unchanged and the callback is never
        // called.
        args?.voucherId?.let {
            isLoading.value = true
            SRMVoucherRedemptionAPI.request(
                it,
                { outcome ->
                    isLoading.value = false
                    callback(outcome)
                }
            )
        }
    }
}

class VoucherDetailsFactory(args: VoucherDetails.VoucherDetailsArgs?) : ViewModelProvider.Factory by viewModelFactory({ initializer { VoucherDetailsViewModel(args) } })
