/*
 * Sets the shared isRaceOptionsDialog flag to true each time it runs.
 */
package com.norlelio.thefoodpurveyor.login

import androidx.compose.runtime.MutableState

internal class SignUpRaceOptionsOpened(
    private val isRaceOptionsDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isRaceOptionsDialog.value = true
    }
}
