/*
 * Navigates to the SignInEmail route for root and the given string, first popping up to and
 * including SignInEmail.
 */
package com.norlelio.thefoodpurveyor.navigation

import androidx.navigation.NavController

private class EmailNavigation(private val navController: NavController, private val root: Screen): (String) -> Unit by { e->
    navController.navigate(Screen.SignInEmail.createRoute(root, e), EmailPopUpToSignInEmail(root))
}
