package com.norlelio.thefoodpurveyor.login

import kotlin.jvm.internal.Lambda

internal class SignUpNotifyEmailToggled(
    private val viewModel: SignUpFormViewModel
) : Lambda<Unit>(1), Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) {
        // Flips isNotifyEmail; a null current value throws at the !! assertion.
        viewModel.isNotifyEmail.value = !viewModel.isNotifyEmail.value!!
    }
}
