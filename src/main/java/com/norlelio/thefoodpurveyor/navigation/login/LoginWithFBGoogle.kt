/*
 * Facebook/Google login destination; its route getter returns the same constant text on every
 * read.
 */
package com.norlelio.thefoodpurveyor.navigation.login

import com.norlelio.thefoodpurveyor.navigation.Destination

object LoginWithFBGoogle: Destination{
    override val route: String
        get() = "login_with_fb_google"
}
