/*
 * Invoking it navigates up one level from the controller's current destination.
 */
package com.norlelio.thefoodpurveyor.navigation

import androidx.navigation.NavController

private class PhoneNavigateUpEmail(private val navController: NavController): ()->Unit by {
    navController.navigateUp()
}
