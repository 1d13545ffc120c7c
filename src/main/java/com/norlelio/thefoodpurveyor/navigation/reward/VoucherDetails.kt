/*
 * Declares the voucher_details destination and an args type that carries one voucherId string.
 */
package com.norlelio.thefoodpurveyor.navigation.reward

import com.norlelio.thefoodpurveyor.navigation.Destination
import com.norlelio.thefoodpurveyor.navigation.getNameLowerCase

object VoucherDetails: Destination{
    override val route: String = "voucher_details"

    data class VoucherDetailsArgs(val voucherId: String)

    val dataClassText = VoucherDetailsArgs::class.getNameLowerCase()

    /**
     * Appends a slash and the braced args-class text, which gives voucher_details/{text}, one
     * placeholder.
     */
    val routeWithArgs: String = "$route/{$dataClassText}"
}
