package com.norlelio.thefoodpurveyor.navigation

import androidx.navigation.NavController
import androidx.navigation.NavOptionsBuilder

// Pops up to the destination of the entry just below the top of the back stack
internal class PopUpToPreviousDestination(private val navController: NavController) : (NavOptionsBuilder) -> Unit by { navigate ->
    val size = navController.currentBackStack.value.size
    /**
     * Needs two or more entries; size 3 reads index 1.
     */
    val previous = navController.currentBackStack.value[size - 2].destination.id
    /**
     * Non-inclusive: only the current top entry is replaced.
     */
    navigate.popUpTo(previous)
}
