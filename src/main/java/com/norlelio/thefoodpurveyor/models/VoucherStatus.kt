/*
 * Enumerates four voucher states, with ordinals in declaration order from ACTIVE to VOIDED.
 */
package com.norlelio.thefoodpurveyor.models

enum class VoucherStatus {
    ACTIVE,
    REDEEMED,
    EXPIRED,
    VOIDED
}
