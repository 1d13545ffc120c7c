/*
 * Names the barcode screen by the fixed route "barcode", which takes no arguments.
 */
package com.norlelio.thefoodpurveyor.navigation.home

import com.norlelio.thefoodpurveyor.navigation.Destination

object Barcode: Destination {
    override val route = "barcode"
}
