/*
 * Resend-verification destination; its route getter returns the same constant text on every read.
 */
package com.norlelio.thefoodpurveyor.navigation.login

import com.norlelio.thefoodpurveyor.navigation.Destination

object ResendVerification: Destination{
    override val route: String
        get() = "resend_verification"
}
