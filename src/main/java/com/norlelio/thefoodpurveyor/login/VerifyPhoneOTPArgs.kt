/*
 * Carries a phone number and its OTP into the OTP verification view model.
 */
package com.norlelio.thefoodpurveyor.login

data class VerifyPhoneOTPArgs(
    val phoneNumber: String,
    val otp: String
)
