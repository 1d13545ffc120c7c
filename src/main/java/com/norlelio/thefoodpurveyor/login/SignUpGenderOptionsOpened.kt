/*
 * Sets the shared isGenderOptionsDialog flag to true each time it runs.
 */
package com.norlelio.thefoodpurveyor.login

import androidx.compose.runtime.MutableState

internal class SignUpGenderOptionsOpened(
    private val isGenderOptionsDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isGenderOptionsDialog.value = true
    }
}
