/*
 * Gathers a member, card, account setting, SystemCode lookup lists and voucher, transaction and
 * inbox lists into one mutable holder.
 */
package com.norlelio.thefoodpurveyor.manager_srm

data class SRMData(
    var member: Member? = null,
    var card: Card? = null,
    var maritalStatuses: List<SystemCode>? = null,
    var races: List<SystemCode>? = null,
    var genders: List<SystemCode>? = null,
    var malaysiaStates: List<SystemCode>? = null,
    var accountSetting: AccountSetting? = null,
    var walletVouchers: List<Voucher> = listOf(),
    var expiredVouchers: List<Voucher> = listOf(),
    var usedVouchers: List<Voucher> = listOf(),
    var transactionHistories: List<Transaction> = listOf(),
    var inbox: List<Inbox> = listOf()
)
