package com.norlelio.thefoodpurveyor.login

import kotlin.jvm.internal.Lambda

internal class SignUpFirstNameChanged(
    private val viewModel: SignUpFormViewModel
) : Lambda<Unit>(1), Function1<String, Unit> {
    override fun invoke(it: String) {
        // Sets firstName before checkIsEnableNext so the check sees the new value.
        viewModel.firstName.value = it
        viewModel.checkIsEnableNext()
    }
}
