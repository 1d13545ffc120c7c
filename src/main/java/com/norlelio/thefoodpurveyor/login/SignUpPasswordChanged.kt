package com.norlelio.thefoodpurveyor.login

import androidx.compose.runtime.State
import kotlin.text.Regex

internal class SignUpPasswordChanged(
    private val viewModel: SignUpDetailsViewModel,
    private val confirmPassword: State<String?>,
    private val password: State<String?>
) : (String) -> Unit {
    override fun invoke(it: String) {
        viewModel.password.value = it
        // At least 8 characters with a lowercase letter, an uppercase letter, a digit and a special character
        val pattern = Regex("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[#@\$!%*?&])[A-Za-z\\d#@\$!%*?&]{8,}\$")
        // "Abcdef1!" passes; "abcdef1!" lacks an uppercase letter and "Abc def1!" has a disallowed
        // space.
        viewModel.isPasswordError.value = !pattern.matches(it)
        // An empty confirmation is not flagged as a mismatch yet.
        viewModel.isConfirmPasswordError.value = confirmPassword.value != "" && password.value != confirmPassword.value
        viewModel.checkIsEnableNext()
    }
}
