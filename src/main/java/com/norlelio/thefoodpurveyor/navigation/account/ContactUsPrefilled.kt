/*
 * Defines the prefilled contact route and a pattern route whose single braced placeholder takes
 * its name from ContactUsPrefilledArgs.
 */
package com.norlelio.thefoodpurveyor.navigation.account

import com.norlelio.thefoodpurveyor.navigation.Destination
import com.norlelio.thefoodpurveyor.navigation.getNameLowerCase

object ContactUsPrefilled: Destination {
    override val route = "contact_us_prefilled"
    val dataClassText = ContactUsPrefilledArgs::class.getNameLowerCase()
    val routeWithArgs = "$route/{$dataClassText}"

    /**
     * voucherId defaults to null, so only subject is required.
     */
    data class ContactUsPrefilledArgs(val subject: String, val voucherId: String? = null)
}
