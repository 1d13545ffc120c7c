/*
 * Names the profile screen by the fixed route "my_profile", with no arguments.
 */
package com.norlelio.thefoodpurveyor.navigation.account

import com.norlelio.thefoodpurveyor.navigation.Destination

object MyProfile: Destination {
    override val route = "my_profile"
}
