/*
 * Shows the rewards page in a full-size WebView under a titled bar with a back action. The screen
 * gets its view model, asks it once for the signed link, and observes its url LiveData. Each new
 * value is loaded into the WebView that already exists.
 */
package com.norlelio.thefoodpurveyor.reward

import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norlelio.thefoodpurveyor.analytics.trackScreenView
import com.norlelio.thefoodpurveyor.ui.components.NavigationBar
import com.norlelio.thefoodpurveyor.ui.theme.white

@Composable
fun BitesAllStarScreen(
    onClickBack: () -> Unit
) {
    // Passes this composable's own function name as the screen name, found through the enclosing
    // method of an anonymous object.
    trackScreenView(object {}.javaClass.enclosingMethod?.name)

    val viewModel: BitesAllStarViewModel = viewModel()
    val url = viewModel.url.observeAsState()

    // Keyed on Unit, so the link is requested once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(key1 = Unit) {
        viewModel.getUrl()
    }

    Scaffold(
        topBar = { NavigationBar( screenTitle = "Bites All Stars", onClickBack = onClickBack) },
        containerColor = white
    ) { paddingValues ->
        Column(
            modifier = Modifier.padding(top = paddingValues.calculateTopPadding()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            url.value?.let {
                AndroidView(
                    factory = { context ->
                        WebView(context).apply {
                            settings.javaScriptEnabled = true
                            // -1 is MATCH_PARENT for both width and height.
                            layoutParams = ViewGroup.LayoutParams(-1, -1)
                            // A plain WebViewClient keeps link navigation inside this WebView
                            // instead of handing it to another app.
                            webViewClient = WebViewClient()
                            loadUrl(it)
                        }
                    },
                    update = { wv ->
                        wv.loadUrl(it)
                    }
                )
            }

        }
    }

}
