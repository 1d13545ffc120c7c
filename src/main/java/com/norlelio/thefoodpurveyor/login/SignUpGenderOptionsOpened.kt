package com.norlelio.thefoodpurveyor.login

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class SignUpGenderOptionsOpened(
    private val isGenderOptionsDialog: MutableState<Boolean>
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        // Only sets isGenderOptionsDialog to true; nothing here sets it back.
        isGenderOptionsDialog.value = true
    }
}
