/*
 * Draws a single-line search box by wrapping a BasicTextField in a Material 3 decoration box that
 * adds a placeholder, a search icon and a clear icon. The caller owns the text: it passes value
 * in, receives edits through onValueChange and resets it in onClear. One interaction source is
 * shared by the field and its decoration, so the decoration's focused and unfocused colors follow
 * the field's real focus.
 */
package com.norlelio.thefoodpurveyor.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

import com.norlelio.thefoodpurveyor.R
import com.norlelio.thefoodpurveyor.ui.theme.body1
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.lightGrey
import com.norlelio.thefoodpurveyor.ui.theme.plum
import com.norlelio.thefoodpurveyor.ui.theme.shapes
import com.norlelio.thefoodpurveyor.ui.theme.typography
import com.norlelio.thefoodpurveyor.ui.theme.white

/**
 * Keeps no text of its own. With the default no-op onValueChange, typing changes nothing on
 * screen, because the field only shows what the caller feeds back as value.
 */
@Composable
fun SearchTextField(
    value: String = "",
    onValueChange: (String) -> Unit = {},
    onClear: () -> Unit = {},
    enabled: Boolean = true
) {
    // remember keeps the same source across recompositions, so focus state is not lost when the
    // field redraws.
    val interactionSource = remember { MutableInteractionSource() }

    // Order matters here. Clip and background come before padding, so the white fill covers the
    // padded area too. The border comes after the padding, so it is drawn inset around the inner
    // content with shapes.small corners rather than the outer shapes.medium clip.
    val modifier = Modifier
        .clip(shapes.medium)
        .background(white)
        .fillMaxWidth()
        .padding(horizontal = defaultDimensions.medium)
        .padding(top = defaultDimensions.small)
        .border(1.dp, lightGrey, shapes.small)

    // singleLine and VisualTransformation.None are repeated in the decoration box. The decoration
    // box uses them for its layout, so they must stay equal to these values.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        textStyle = typography.body1,
        singleLine = true,
        visualTransformation = VisualTransformation.None,
        interactionSource = interactionSource,
        cursorBrush = SolidColor(plum),
    ) { innerTextField ->
        TextFieldDecorationBox(
            value,
            enabled,
            interactionSource,
            onClear,
            innerTextField
        )
    }
}

@Composable
private fun TextFieldDecorationBox(
    value: String,
    enabled: Boolean,
    interactionSource: MutableInteractionSource,
    onClear: () -> Unit,
    innerTextField: @Composable () -> Unit,
) {
    // Transparent indicator colors remove the underline. Zero content padding leaves the spacing
    // to the padding in the field's modifier.
    TextFieldDefaults.DecorationBox(
        value = value,
        innerTextField = innerTextField,
        enabled = enabled,
        singleLine = true,
        visualTransformation = VisualTransformation.None,
        interactionSource = interactionSource,
        placeholder = { Text("Search") },
        leadingIcon = {
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = "Search icon"
            )
        },
        trailingIcon = {
            if (value.isNotEmpty()) {
                // Appears only while value is non-empty. A tap calls onClear, which does not clear
                // anything itself; the caller must set value to empty.
                Image(
                    painter = painterResource(id = R.drawable.ic_cancel),
                    contentDescription = "X icon",
                    modifier = Modifier.clickable { onClear() }
                )
            }
        },
        colors = TextFieldDefaults.colors(
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            cursorColor = plum,
            focusedContainerColor = Color.White,
            unfocusedContainerColor = Color.White
        ),
        contentPadding = PaddingValues(0.dp),
    )
}
