/*
 * Renders a Material 3 Text from either a plain string or an AnnotatedString. Font weight, family,
 * letter spacing and line height come from one TextStyle, while colour, size, alignment, overflow
 * and line limits can each be set on their own. Both branches pass the same arguments and differ
 * only in the text type.
 */
package com.norlelio.thefoodpurveyor.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import com.norlelio.thefoodpurveyor.ui.theme.mainBlack
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.body1

/**
 * fontSize defaults to the given style's size, so passing only a style still changes the size, and
 * an explicit fontSize overrides it.
 */
@Composable
fun CustomText(
    text: String? = null,
    annotatedString: AnnotatedString? = null,
    style: TextStyle = typography.body1,
    overflow: TextOverflow = TextOverflow.Ellipsis,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    color: Color = mainBlack,
    textAlign: TextAlign = TextAlign.Start,
    fontSize: TextUnit = style.fontSize,
    modifier: Modifier = Modifier
) {
    // Passing both throws IllegalArgumentException during composition.
    require(text == null || annotatedString == null) { "Provide either text or annotatedString, not both." }

    // With neither text nor annotatedString given, an empty text is shown
    if (annotatedString == null) {
        // With the default minLines of 1, an empty text still takes one line of height.
        Text(
            text = text ?: "",
            modifier = modifier,
            color = color,
            fontSize = fontSize,
            fontWeight = style.fontWeight,
            fontFamily = style.fontFamily,
            letterSpacing = style.letterSpacing,
            textAlign = textAlign,
            lineHeight = style.lineHeight,
            overflow = overflow,
            maxLines = maxLines,
            minLines = minLines
        )
    } else {
        // Other style fields, such as shadows or decoration, are not passed on in either branch.
        Text(
            text = annotatedString,
            modifier = modifier,
            color = color,
            fontSize = fontSize,
            fontWeight = style.fontWeight,
            fontFamily = style.fontFamily,
            letterSpacing = style.letterSpacing,
            textAlign = textAlign,
            lineHeight = style.lineHeight,
            overflow = overflow,
            maxLines = maxLines,
            minLines = minLines
        )
    }
}
