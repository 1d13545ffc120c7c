/*
 * Holds one mutable snapshot of member data, cards, vouchers grouped by state, transactions,
 * messages, code lists, a spend total and outlet codes.
 */
package com.norlelio.thefoodpurveyor.models

import com.norlelio.thefoodpurveyor.manager_srm.Member

/**
 * Every property is a var defaulting to null, so an instance can start empty and be filled field
 * by field; null differs from an empty list, and equals and copy cover all properties.
 */
data class SRMDataCollection(
    var member: Member? = null,
    var card: Card? = null,
    var walletVouchers: List<Voucher>? = null,
    var usedVouchers: List<Voucher>? = null,
    var cards: List<Card>? = null,
    var openVouchers: List<OpenVoucher>? = null,
    var collectedVouchers: List<CollectedVoucher>? = null,
    var redeemedVouchers: List<CollectedVoucher>? = null,
    var voidedVouchers: List<CollectedVoucher>? = null,
    var expiredVouchers: List<CollectedVoucher>? = null,
    var transactions: List<Transaction>? = null,
    var messages: List<Message>? = null,
    var salutations: List<SystemCode>? = null,
    var genders: List<SystemCode>? = null,
    var races: List<SystemCode>? = null,
    var incomeRanges: List<SystemCode>? = null,
    var nationalities: List<SystemCode>? = null,
    var countries: List<SystemCode>? = null,
    var TFM_TierConfig: List<SystemCode>? = null,
    var caseType: List<SystemCode>? = null,
    var nettSpendTransaction: List<Transaction>? = null,
    var totalNettSpend: Float? = null,
    var outletCodes: List<OutletCode>? = null
)
