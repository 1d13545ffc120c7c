/*
 * Groups a subject type, a voucher-details flag, and an optional voucher name and code.
 */
package com.norlelio.thefoodpurveyor.account

data class ContactUsArgs(val subjectType: String, val isFromVoucherDetails: Boolean, val voucherName: String?, val voucherCode: String?)
