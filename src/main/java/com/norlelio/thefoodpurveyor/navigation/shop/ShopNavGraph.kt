/*
 * Registers the shop tab's screen as a destination in a navigation graph, nested under a given
 * root.
 */
package com.norlelio.thefoodpurveyor.navigation.shop

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.norlelio.thefoodpurveyor.bites_shop.BitesShopScreen
import com.norlelio.thefoodpurveyor.navigation.Destination

fun NavGraphBuilder.shopTab(navController: NavController, root: Destination) {
    // The route is the root's route plus "/shop_tab", so a root of "home" gives "home/shop_tab".
    composable(route = "${root.route}/${ShopTab.route}") {
        BitesShopScreen()
    }
}
