/*
 * Mobile OTP registration destination whose route can carry an argument, described by
 * RegisterMobileOTPArgs.
 */
package com.norlelio.thefoodpurveyor.navigation.login

import com.norlelio.thefoodpurveyor.navigation.Destination
import com.norlelio.thefoodpurveyor.navigation.getNameLowerCase

object RegisterMobileOTP: Destination {
    override val route = "register_mobile_otp"
    val dataClassText = RegisterMobileOTPArgs::class.getNameLowerCase()
    /**
     * Builds one braced placeholder named from the args class, not one per field, though it holds
     * phoneNumber and otp.
     */
    val routeWithArgs = "$route/{$dataClassText}"

    //param for this page
    data class RegisterMobileOTPArgs(val phoneNumber: String, val otp: String) {
    }

}
