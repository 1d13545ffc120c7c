/*
 * Registration-details destination whose route can carry one argument, described by
 * RegisterDetailsArgs.
 */
package com.norlelio.thefoodpurveyor.navigation.login

import com.norlelio.thefoodpurveyor.navigation.Destination
import com.norlelio.thefoodpurveyor.navigation.getNameLowerCase

object RegisterDetails : Destination {
    override val route = "register_details"
    val dataClassText = RegisterDetailsArgs::class.getNameLowerCase()
    /**
     * Builds the route, a slash, then dataClassText in braces, giving one placeholder segment.
     */
    val routeWithArgs = "$route/{$dataClassText}"

    //param for this page
    data class RegisterDetailsArgs(
        val phoneNumber: String,
    ) {
    }
}
