/*
 * Wraps the Material 3 alert dialog in a composable of the same name, which composes nothing while
 * show is false and uses clickable text labels as its buttons. Title and message are drawn through
 * CustomText in the theme's bold and regular body styles. The dialog keeps no state of its own, so
 * the caller must clear show from its callbacks to close it.
 */
package com.norlelio.thefoodpurveyor.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.norlelio.thefoodpurveyor.ui.theme.plum
import com.norlelio.thefoodpurveyor.ui.theme.body2
import com.norlelio.thefoodpurveyor.ui.theme.body2Bold
import com.norlelio.thefoodpurveyor.ui.theme.defaultDimensions
import com.norlelio.thefoodpurveyor.ui.theme.typography

@Composable
fun AlertDialog(
    show: Boolean,
    title: String,
    message: String,
    positiveText: String = "",
    negativeText: String? = null,
    onDismiss: () -> Unit = { },
    // A button given no action of its own closes the dialog as a back press would.
    onClickPositive: () -> Unit = onDismiss,
    onClickNegative: () -> Unit = onDismiss,
    positiveColor: Color = plum,
    negativeColor: Color = plum
) {
    // Hiding works only by the caller recomposing with show set to false, because no call here
    // changes the flag.
    if (show) {
        // This call goes to the imported Material 3 dialog, not back into this function, since
        // only that one takes onDismissRequest and confirmButton.
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                Text(
                    modifier = Modifier
                        .clickable {
                            onClickPositive()
                        },
                    text = positiveText,
                    color = positiveColor
                )
            },
            modifier = Modifier.padding(horizontal = defaultDimensions.small),
            dismissButton = {
                // The negative button is only shown when a label is given
                if (negativeText != null) {
                    // The end padding keeps the negative label from touching the positive label
                    // next to it.
                    Box(modifier = Modifier.padding(end = defaultDimensions.small)) {
                        Text(
                            modifier = Modifier
                                .clickable {
                                    // Unless the caller passes onClickNegative, this runs
                                    // onDismiss.
                                    onClickNegative()
                                },
                            text = negativeText,
                            color = negativeColor
                        )
                    }
                }
            },
            title = {
                CustomText(
                    text = title,
                    style = typography.body2Bold
                )
            },
            text = {
                CustomText(
                    text = message,
                    style = typography.body2
                )
            }
        )
    }
}
