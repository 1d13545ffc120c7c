/*
 * Pairs a phone number with an otp string; both fields are immutable and compared together.
 */
package com.norlelio.thefoodpurveyor.login

data class SignUpOTPArgs(val phoneNumber: String, val otp: String)
