/*
 * Sets the shared isConfirmEmailDialog flag to true each time it runs.
 */
package com.norlelio.thefoodpurveyor.login

import androidx.compose.runtime.MutableState

internal class SignUpConfirmEmailOpened(
    private val isConfirmEmailDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isConfirmEmailDialog.value = true
    }
}
