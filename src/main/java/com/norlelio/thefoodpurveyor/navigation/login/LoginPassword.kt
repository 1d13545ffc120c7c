/*
 * Password-login destination whose route can carry one argument, described by LoginPasswordArgs.
 */
package com.norlelio.thefoodpurveyor.navigation.login

import com.norlelio.thefoodpurveyor.navigation.Destination
import com.norlelio.thefoodpurveyor.navigation.getNameLowerCase

object LoginPassword: Destination {
    override val route = "login_password"
    val dataClassText = LoginPasswordArgs::class.getNameLowerCase()
    /**
     * Builds the route, a slash, then dataClassText in braces as a single placeholder segment.
     */
    val routeWithArgs = "$route/{$dataClassText}"

    //param for this page
    data class LoginPasswordArgs(var email: String) {
    }

}
