/*
 * Defines the OTP verification route and a pattern route whose single braced placeholder takes its
 * name from VerifyPhoneOTPArgs.
 */
package com.norlelio.thefoodpurveyor.navigation.home

import com.norlelio.thefoodpurveyor.navigation.Destination
import com.norlelio.thefoodpurveyor.navigation.getNameLowerCase

object VerifyPhoneOTP: Destination {
    override val route = "verify_phone_otp"
    val dataClassText = VerifyPhoneOTPArgs::class.getNameLowerCase()
    val routeWithArgs = "$route/{$dataClassText}"

    /**
     * Both fields are non-null with no defaults, so callers must supply a phone number and an OTP.
     */
    data class VerifyPhoneOTPArgs(val phoneNumber: String, val otp: String)
}
