/*
 * Stores the typed last name and rechecks whether Next is enabled, without validating it.
 */
package com.norlelio.thefoodpurveyor.login

internal class SignUpLastNameChanged(
    private val viewModel: SignUpFormViewModel
) : (String) -> Unit {
    override fun invoke(it: String) {
        viewModel.lastName.value = it
        viewModel.checkIsEnableNext()
    }
}
