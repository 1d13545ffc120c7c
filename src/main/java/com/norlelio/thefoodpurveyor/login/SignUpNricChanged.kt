package com.norlelio.thefoodpurveyor.login

import kotlin.jvm.internal.Lambda

internal class SignUpNricChanged(
    private val viewModel: SignUpFormViewModel
) : Lambda<Unit>(1), Function1<String, Unit> {
    override fun invoke(it: String) {
        // Sets nric before checkIsEnableNext so the check sees the new value.
        viewModel.nric.value = it
        viewModel.checkIsEnableNext()
    }
}
