/*
 * Draws one voucher card of a lazy list by casting the item at index to Voucher and forwarding the
 * card's clicks with the voucher id. Width spacers are added before the first card and after the
 * last one to pad the row's ends.
 */
package com.norlelio.thefoodpurveyor.reward

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.norlelio.thefoodpurveyor.manager_srm.Voucher
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions

class VoucherItemContent(
    private val items: List<Any>,
    private val onClickVoucher: (String) -> Unit,
    private val filteredVouchers: List<Any>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // A ClassCastException is thrown if the item at this index is not a Voucher.
        val voucher = item as Voucher

        if (index == 0) {
            Spacer(modifier = Modifier.width(defaultDimensions.medium))
        }

        VoucherCard(voucher) { voucherId ->
            onClickVoucher(voucherId)
        }

        // The end check counts filteredVouchers, not items. For example, 3 filtered vouchers put
        // the spacer after index 2.
        if (index == filteredVouchers.count() - 1) {
            Spacer(modifier = Modifier.width(defaultDimensions.medium))
        }
    }
}
