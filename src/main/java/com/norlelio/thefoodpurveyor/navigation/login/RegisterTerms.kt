/*
 * Names the registration terms screen's navigation destination by a fixed route.
 */
package com.norlelio.thefoodpurveyor.navigation.login

import com.norlelio.thefoodpurveyor.navigation.Destination

object RegisterTerms: Destination {
    override val route = "register_terms"
}
