/*
 * Shows an HTML fragment in a WebView by wrapping it in a full page whose CSS comes from Compose
 * theme values: text, link and background colors, font size, line height and padding. The page
 * string is rebuilt on every composition. The factory creates the view and loads the page, and the
 * update block loads it again.
 */
package com.norlelio.thefoodpurveyor.ui.components

import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.viewinterop.AndroidView
import com.norlelio.thefoodpurveyor.tools.toHexCode
import com.norlelio.thefoodpurveyor.ui.theme.body2
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.mainBlack
import com.norlelio.thefoodpurveyor.ui.theme.plum
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.white

@Composable
fun HtmlText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = typography.body2,
    color: Color = mainBlack,
    backgroundColor: Color = white,
    horizontalPadding: Dp = defaultDimensions.medium,
    verticalPadding: Dp = defaultDimensions.medium
) {
    // toPx() applies the current screen density before the division, so 16 dp at density 2.0 gives
    // 32 px / 2.7 ≈ 11.85, written into the padding as that decimal.
    val horizontalPaddingValue = LocalDensity.current.run { horizontalPadding.toPx() / 2.7 }
    val verticalPaddingValue = LocalDensity.current.run { verticalPadding.toPx() / 2.7 }

    val linkColorHex = plum.toHexCode()
    val textColorHex = color.toHexCode()
    val backgroundColorHex = backgroundColor.toHexCode()
    // Only the numeric part of the TextUnit is kept, so 14.sp becomes 14 and is emitted as 14px.
    // An unspecified size has NaN as its value, and toInt() turns that into 0.
    val textSizePixels = style.fontSize.value.toInt()
    val lineHeightPixels = style.lineHeight.value.toInt()

    val html = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">" +
        "<style>a { color: $linkColorHex !important } span { font-family: sans-serif !important; " +
        "font-size: ${textSizePixels}px; }</style></head>" +
        "<html><body style=\"color: $textColorHex; font-family: sans-serif !important; " +
        "font-size: ${textSizePixels}px; line-height: ${lineHeightPixels}px; " +
        "background-color: $backgroundColorHex; margin: 0; " +
        "padding: $verticalPaddingValue $horizontalPaddingValue;\">$text</body></html>"

    AndroidView(
        modifier = Modifier
            .fillMaxSize()
            .background(white)
            .then(modifier),
        factory = { context ->
            WebView(context).apply {
                settings.javaScriptEnabled = true
                loadDataWithBaseURL("", html, "text/html", "utf-8", "")
            }
        },
        update = { webView ->
            webView.loadDataWithBaseURL("", html, "text/html", "utf-8", "")
        }
    )
}
