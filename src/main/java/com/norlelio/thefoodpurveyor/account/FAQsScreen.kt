/*
 * Composable that shows the FAQ page in the app's WebView with a back action, logging a screen
 * view on each composition.
 */
package com.norlelio.thefoodpurveyor.account

import androidx.compose.runtime.Composable
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.general.WebView

@Composable
fun FAQsScreen(onClickBack: () -> Unit) {
    // Record screen view
    val methodName = object {}.javaClass.enclosingMethod?.name
    trackScreenView(methodName)
    WebView(
        url = "https://cms.example/faqs/",
        onClickBack = onClickBack,
        title = "FAQs"
    )
}
