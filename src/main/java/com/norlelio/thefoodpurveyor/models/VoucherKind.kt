/*
 * Where a Voucher came from: a wallet entry, a used entry, a catalogue reward or a deal.
 */
package com.norlelio.thefoodpurveyor.models

enum class VoucherKind {
    WALLET,
    USED,
    REWARD,
    DEAL
}
