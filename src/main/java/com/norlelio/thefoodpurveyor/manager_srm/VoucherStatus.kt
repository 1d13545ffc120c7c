/*
 * Lists the three voucher states that Voucher uses to pick captions.
 */
package com.norlelio.thefoodpurveyor.manager_srm

enum class VoucherStatus {
    ACTIVE, EXPIRED, REDEEMED
}
