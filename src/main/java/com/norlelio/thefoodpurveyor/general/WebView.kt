/*
 * Embeds an Android WebView in Compose, either below a NavigationBar inside a Scaffold or bare
 * with the caller's modifier.
 */
package com.norlelio.thefoodpurveyor.general

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar

/**
 * A web page under the app's navigation bar.
 */
@Composable
fun WebView(url: String, onClickBack: () -> Unit, title: String = "") {
    Scaffold(topBar = { NavigationBar(screenTitle = title, onClickBack = onClickBack) }) { padding ->
        WebPage(url, Modifier.fillMaxSize().padding(padding))
    }
}

/**
 * The page alone, for screens with bars of their own.
 */
@Composable
fun WebPage(url: String, modifier: Modifier, javaScript: Boolean = true) {
    // The factory runs once, when the view is created, so a later change of url or javaScript does
    // not reload the page.
    AndroidView(
        modifier = modifier,
        factory = { context ->
            android.webkit.WebView(context).apply {
                settings.javaScriptEnabled = javaScript
                // Setting a WebViewClient keeps link navigation inside this WebView rather than
                // handing it to another app.
                webViewClient = android.webkit.WebViewClient()
                loadUrl(url)
            }
        }
    )
}
