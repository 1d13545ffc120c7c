/*
 * Names the reset password screen by the fixed route "reset_password", with no arguments.
 */
package com.norlelio.thefoodpurveyor.navigation.account

import com.norlelio.thefoodpurveyor.navigation.Destination

object ResetPassword: Destination {
    override val route = "reset_password"
}
