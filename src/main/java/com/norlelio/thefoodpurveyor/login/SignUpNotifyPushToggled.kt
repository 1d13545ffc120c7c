package com.norlelio.thefoodpurveyor.login

import kotlin.jvm.internal.Lambda

internal class SignUpNotifyPushToggled(
    private val viewModel: SignUpFormViewModel
) : Lambda<Unit>(1), Function1<Boolean, Unit> {
    override fun invoke(enabled: Boolean) {
        // Flips isNotifyPush; a null current value throws at the !! assertion.
        viewModel.isNotifyPush.value = !viewModel.isNotifyPush.value!!
    }
}
