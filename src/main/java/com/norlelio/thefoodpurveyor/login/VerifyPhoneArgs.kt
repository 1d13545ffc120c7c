package com.norlelio.thefoodpurveyor.login

/**
 * "-" as phoneNumber means no number was passed in.
 */
data class VerifyPhoneArgs(
    val phoneNumber: String
)
