/*
 * Declares the voucher_success destination, whose args carry a voucher number and an
 * online-voucher flag.
 */
package com.norlelio.thefoodpurveyor.navigation.reward

import com.norlelio.thefoodpurveyor.navigation.Destination
import com.norlelio.thefoodpurveyor.navigation.getNameLowerCase

object VoucherSuccess: Destination{
    override val route: String = "voucher_success"

    data class VoucherSuccessArgs(val voucherNo: String, val  isOnlineVoucher: Boolean)

    val dataClassText = VoucherSuccessArgs::class.getNameLowerCase()

    /**
     * Only one braced placeholder, named from the args-class text, follows the route, not one per
     * field.
     */
    val routeWithArgs: String = "$route/{$dataClassText}"
}
