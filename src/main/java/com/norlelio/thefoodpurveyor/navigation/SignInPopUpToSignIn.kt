/*
 * Nav options that pop the back stack up to and including the SignIn route built from root.
 */
package com.norlelio.thefoodpurveyor.navigation

import androidx.navigation.NavOptionsBuilder

internal class SignInPopUpToSignIn(private val root: Screen):(NavOptionsBuilder)->Unit by { navigate->
    navigate.popUpTo(Screen.SignIn.createRoute(root), SignInInclusivePopUp)
}
