package com.norlelio.thefoodpurveyor.login

import kotlin.jvm.internal.Lambda

internal class SignUpNotifySMSToggled(
    private val viewModel: SignUpFormViewModel
) : Lambda<Unit>(1), Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) {
        // Flips isNotifySMS; a null current value throws at the !! assertion.
        viewModel.isNotifySMS.value = !viewModel.isNotifySMS.value!!
    }
}
