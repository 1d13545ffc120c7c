package com.norlelio.thefoodpurveyor.login

import kotlin.jvm.internal.Lambda

internal class SignUpLastNameChanged(
    private val viewModel: SignUpFormViewModel
) : Lambda<Unit>(1), Function1<String, Unit> {
    override fun invoke(it: String) {
        // Sets lastName before checkIsEnableNext so the check sees the new value.
        viewModel.lastName.value = it
        viewModel.checkIsEnableNext()
    }
}
