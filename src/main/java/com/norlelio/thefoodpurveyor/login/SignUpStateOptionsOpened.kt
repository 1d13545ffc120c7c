package com.norlelio.thefoodpurveyor.login

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class SignUpStateOptionsOpened(
    private val isStateOptionsDialog: MutableState<Boolean>
) : Lambda<Unit>(0), Function0<Unit> {
    /**
     * Only sets isStateOptionsDialog to true; nothing here sets it back.
     */
    override fun invoke() {
        isStateOptionsDialog.value = true
    }
}
