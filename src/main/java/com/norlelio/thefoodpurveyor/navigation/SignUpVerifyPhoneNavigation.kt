/*
 * Navigates to the SignUpVerifyPhone route for root after popping the entries above the one just
 * below the top, so the current top is replaced; the back stack needs at least two entries.
 */
package com.norlelio.thefoodpurveyor.navigation

import androidx.navigation.NavController

private class SignUpVerifyPhoneNavigation(private val navController: NavController, private val root: Screen) : () -> Unit by {
    navController.navigate(Screen.SignUpVerifyPhone.createRoute(root), PopUpToPreviousDestination(navController))
}
