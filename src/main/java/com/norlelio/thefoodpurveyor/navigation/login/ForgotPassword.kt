/*
 * Names the forgot-password screen's navigation destination by a fixed route.
 */
package com.norlelio.thefoodpurveyor.navigation.login

import com.norlelio.thefoodpurveyor.navigation.Destination

object ForgotPassword: Destination {
    override val route = "forgot_password"
}
