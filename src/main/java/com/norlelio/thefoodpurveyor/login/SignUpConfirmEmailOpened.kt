package com.norlelio.thefoodpurveyor.login

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class SignUpConfirmEmailOpened(
    private val isConfirmEmailDialog: MutableState<Boolean>
) : Lambda<Unit>(0), Function0<Unit> {
    /**
     * Only sets isConfirmEmailDialog to true; nothing here sets it back.
     */
    override fun invoke() {
        isConfirmEmailDialog.value = true
    }
}
