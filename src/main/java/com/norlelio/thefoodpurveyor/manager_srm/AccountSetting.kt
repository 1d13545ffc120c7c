/*
 * Holds a member's identifier and whether their notifications are turned on.
 */
package com.norlelio.thefoodpurveyor.manager_srm

data class AccountSetting (
    val memberId: String,
    val hasNotification: Boolean
)
