/*
 * Shows the terms and privacy page in a WebView with a back action, logging a screen view first.
 */
package com.norlelio.thefoodpurveyor.account

import androidx.compose.runtime.Composable

import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.general.WebView

@Composable
fun TermsScreen(onClickBack: ()-> Unit) {

    // Reflection on an empty anonymous object gives the function that created it, whose possibly
    // null name becomes the screen name.
    val enclosingMethod = object {}.javaClass.enclosingMethod
    trackScreenView(enclosingMethod?.name)

    WebView(
        url = "https://docs.example/terms/",
        onClickBack = onClickBack,
        title = "Terms of Use and Privacy Policy"
    )
}
