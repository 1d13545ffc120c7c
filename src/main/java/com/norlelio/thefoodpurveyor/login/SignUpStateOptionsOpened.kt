/*
 * Sets the shared isStateOptionsDialog flag to true each time it runs.
 */
package com.norlelio.thefoodpurveyor.login

import androidx.compose.runtime.MutableState

internal class SignUpStateOptionsOpened(
    private val isStateOptionsDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isStateOptionsDialog.value = true
    }
}
