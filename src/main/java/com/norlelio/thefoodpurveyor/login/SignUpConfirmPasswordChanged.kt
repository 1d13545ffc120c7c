/*
 * Stores the new confirm-password text, recomputes the mismatch error and rechecks whether Next is
 * enabled.
 */
package com.norlelio.thefoodpurveyor.login

import androidx.compose.runtime.State

internal class SignUpConfirmPasswordChanged(
    private val viewModel: SignUpDetailsViewModel,
    private val confirmPassword: State<String?>,
    private val password: State<String?>
) : (String) -> Unit {
    override fun invoke(it: String) {
        viewModel.confirmPassword.value = it
        // An empty confirmation is never an error; confirmation "Ab" against password "Abc" is
        // one.
        viewModel.isConfirmPasswordError.value = confirmPassword.value != "" && password.value != confirmPassword.value
        viewModel.checkIsEnableNext()
    }
}
