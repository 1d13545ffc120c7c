/*
 * Defines exactly four singleton screens, each fixed to one route string; the sealed parent lets a
 * when over them be exhaustive without else.
 */
package com.norlelio.thefoodpurveyor.navigation

sealed class BottomNavigationScreen(val route: String) {
    object Home : BottomNavigationScreen("home")
    object Rewards : BottomNavigationScreen("rewards")
    object Account : BottomNavigationScreen("account")
    object Shop : BottomNavigationScreen("shop")
}
