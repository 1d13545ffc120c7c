/*
 * Names the edit profile screen by the fixed route "edit_profile", with no arguments.
 */
package com.norlelio.thefoodpurveyor.navigation.account

import com.norlelio.thefoodpurveyor.navigation.Destination

object EditProfile: Destination {
    override val route = "edit_profile"
}
