package com.norlelio.thefoodpurveyor.login

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class SignUpRaceOptionsOpened(
    private val isRaceOptionsDialog: MutableState<Boolean>
) : Lambda<Unit>(0), Function0<Unit> {
    /**
     * Only sets isRaceOptionsDialog to true; nothing here sets it back.
     */
    override fun invoke() {
        isRaceOptionsDialog.value = true
    }
}
