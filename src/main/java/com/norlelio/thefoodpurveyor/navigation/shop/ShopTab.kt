/*
 * Gives the shop tab the route segment used to build its full route.
 */
package com.norlelio.thefoodpurveyor.navigation.shop

import com.norlelio.thefoodpurveyor.navigation.Destination

object ShopTab: Destination {
    override val route: String = "shop_tab"
}
