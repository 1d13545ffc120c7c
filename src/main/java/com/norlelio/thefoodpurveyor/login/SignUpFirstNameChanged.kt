/*
 * Stores the typed first name and rechecks whether Next is enabled, without validating it.
 */
package com.norlelio.thefoodpurveyor.login

internal class SignUpFirstNameChanged(
    private val viewModel: SignUpFormViewModel
) : (String) -> Unit {
    override fun invoke(it: String) {
        viewModel.firstName.value = it
        viewModel.checkIsEnableNext()
    }
}
