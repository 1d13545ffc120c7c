/*
 * Names the phone verification screen by "verify_phone", which takes no arguments.
 */
package com.norlelio.thefoodpurveyor.navigation.home

import com.norlelio.thefoodpurveyor.navigation.Destination

object VerifyPhone: Destination {
    override val route = "verify_phone"
}
