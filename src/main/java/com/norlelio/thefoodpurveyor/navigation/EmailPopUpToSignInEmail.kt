/*
 * Nav options that pop the back stack up to and including the SignInEmail route built from root.
 */
package com.norlelio.thefoodpurveyor.navigation

import androidx.navigation.NavOptionsBuilder

internal class EmailPopUpToSignInEmail(private val root: Screen): (NavOptionsBuilder)->Unit by { navigate ->
    navigate.popUpTo(Screen.SignInEmail.createRoute(root), EmailInclusivePopUp)
}
