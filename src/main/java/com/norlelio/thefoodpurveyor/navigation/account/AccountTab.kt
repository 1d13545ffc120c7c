/*
 * Names the account tab destination by the fixed route "account_tab", with no arguments.
 */
package com.norlelio.thefoodpurveyor.navigation.account

import com.norlelio.thefoodpurveyor.navigation.Destination

object AccountTab: Destination {
    override val route = "account_tab"
}
