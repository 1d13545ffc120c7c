/*
 * Registration-finished destination whose route can carry one argument, described by
 * RegisterDoneArgs.
 */
package com.norlelio.thefoodpurveyor.navigation.login

import com.norlelio.thefoodpurveyor.navigation.Destination
import com.norlelio.thefoodpurveyor.navigation.getNameLowerCase

object RegisterDone: Destination{
    override val route: String
        get() = "register_done"
    val dataClassText = RegisterDoneArgs::class.getNameLowerCase()
    /**
     * Builds the getter's route, a slash, then dataClassText in braces as one placeholder.
     */
    val routeWithArgs = "$route/{$dataClassText}"

    //param for this page
    data class RegisterDoneArgs(val email: String){}
}
