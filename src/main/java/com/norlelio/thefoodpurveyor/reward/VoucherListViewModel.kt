/*
 * Refreshes the voucher list screen by requesting CMS rewards and then SRM rewards, starting the
 * second only from the first's callback. isRefreshing is set before the chain and cleared in the
 * SRM callback whatever its arguments. The wallet and used or expired voucher maps are read from
 * DataRepository on each access.
 */
package com.norlelio.thefoodpurveyor.reward

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norlelio.thefoodpurveyor.manager_cms.api.CMSGetAllRewardsAPI
import com.norlelio.thefoodpurveyor.manager_srm.Voucher
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMGetAllRewardsAPI
import com.norlelio.thefoodpurveyor.services.DataRepository

class VoucherListViewModel : ViewModel() {
    val isRefreshing = MutableLiveData(false)
    val isLoggedIn: MutableLiveData<Boolean> get() = DataRepository.isLoggedIn
    val walletVouchers: MutableLiveData<Map<String, Voucher>> get() = DataRepository.walletVouchers
    val usedExpiredVouchers: MutableLiveData<Map<String, Voucher>> get() = DataRepository.usedExpiredVouchers

    fun refresh() {
        isRefreshing.value = true

        CMSGetAllRewardsAPI.request {
            SRMGetAllRewardsAPI.request { _, _ ->
                isRefreshing.value = false
            }
        }
    }
}
