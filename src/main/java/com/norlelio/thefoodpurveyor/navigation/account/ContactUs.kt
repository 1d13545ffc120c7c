/*
 * Names the contact screen by the fixed route "contact_us", which takes no arguments.
 */
package com.norlelio.thefoodpurveyor.navigation.account

import com.norlelio.thefoodpurveyor.navigation.Destination

object ContactUs: Destination {
    override val route = "contact_us"
}
