/*
 * Names the terms screen by the fixed route "terms", which takes no arguments.
 */
package com.norlelio.thefoodpurveyor.navigation.account

import com.norlelio.thefoodpurveyor.navigation.Destination

object Terms: Destination {
    override val route = "terms"
}
