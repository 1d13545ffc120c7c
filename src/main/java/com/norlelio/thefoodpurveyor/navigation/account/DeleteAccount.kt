/*
 * Names the delete account screen by the fixed route "delete_account", with no arguments.
 */
package com.norlelio.thefoodpurveyor.navigation.account

import com.norlelio.thefoodpurveyor.navigation.Destination

object DeleteAccount: Destination {
    override val route = "delete_account"
}
