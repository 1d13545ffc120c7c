/*
 * Pairs a phone number with an otp string; equality compares both fields.
 */
package com.norlelio.thefoodpurveyor.home

data class VerifyPhoneOTPArgs(val phoneNumber: String, val otp: String)
