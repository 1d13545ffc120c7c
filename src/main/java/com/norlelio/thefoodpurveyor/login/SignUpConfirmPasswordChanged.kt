package com.norlelio.thefoodpurveyor.login

import androidx.compose.runtime.State
import kotlin.jvm.internal.Lambda

internal class SignUpConfirmPasswordChanged(
    private val viewModel: SignUpDetailsViewModel,
    private val confirmPassword: State<String?>,
    private val password: State<String?>
) : Lambda<Unit>(1), Function1<String, Unit> {
    override fun invoke(it: String) {
        viewModel.confirmPassword.value = it
        // A mismatch is flagged only once a confirmation is entered; an empty one counts as no
        // error.
        viewModel.isConfirmPasswordError.value = confirmPassword.value != "" && password.value != confirmPassword.value
        viewModel.checkIsEnableNext()
    }
}
