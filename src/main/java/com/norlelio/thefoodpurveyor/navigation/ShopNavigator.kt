/*
 * Builds the shop section of the navigation graph as a nested graph keyed by the bottom-navigation
 * Shop route. Its start destination is the shop screen, which opens the web shop screen through a
 * callback; the web shop screen leaves through navigateUp.
 */
package com.norlelio.thefoodpurveyor.navigation

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navigation
import com.norlelio.thefoodpurveyor.bites_shop.BitesShopScreen
import com.norlelio.thefoodpurveyor.bites_shop.ShopWebScreen

fun NavGraphBuilder.addShopTopLevel(
  navController: NavController
) {
  // startDestination must equal a route registered inside this block; both resolve to shop/shop.
  navigation(
    route = BottomNavigationScreen.Shop.route,
    startDestination = Screen.Shop.createRoute(Screen.Shop)
  ) {
    addShopMain(navController, Screen.Shop)
  }
}

private fun NavGraphBuilder.addShopMain(
  navController: NavController,
  root: Screen
) {
  composable(
    route = Screen.Shop.createRoute(root)
  ) {
    BitesShopScreen(
      onNavigateShopWeb = {
        navController.navigate(Screen.ShopWeb.createRoute(root))
      },
    )
  }

  composable(
    route = Screen.ShopWeb.createRoute(root)
  ) {
    ShopWebScreen(
      onNavigateBack = {
        navController.navigateUp()
      }
    )
  }
}
