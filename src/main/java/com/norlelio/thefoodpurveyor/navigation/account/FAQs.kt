/*
 * Names the FAQs screen by the fixed route "faqs", which takes no arguments.
 */
package com.norlelio.thefoodpurveyor.navigation.account

import com.norlelio.thefoodpurveyor.navigation.Destination

object FAQs: Destination {
    override val route = "faqs"
}
