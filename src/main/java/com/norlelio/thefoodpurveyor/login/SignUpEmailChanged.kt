package com.norlelio.thefoodpurveyor.login

import androidx.compose.runtime.State
import com.norlelio.thefoodpurveyor.tools.isEmailValid

internal class SignUpEmailChanged(
    private val viewModel: SignUpDetailsViewModel,
    private val email: State<String?>
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Stored before validation and checkIsEnableNext, so both see the new address.
        viewModel.email.value = it
        // No email yet counts as no error; otherwise the trimmed address must be valid
        viewModel.isEmailError.value = email.value
            ?.trim()
            ?.let { value -> !isEmailValid(value) } ?: false
        // Runs last so it sees the updated error flag.
        viewModel.checkIsEnableNext()
    }
}
