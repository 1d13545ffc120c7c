/*
 * Stores the typed NRIC text and rechecks whether Next is enabled, without validating it.
 */
package com.norlelio.thefoodpurveyor.login

internal class SignUpNricChanged(
    private val viewModel: SignUpFormViewModel
) : (String) -> Unit {
    override fun invoke(it: String) {
        viewModel.nric.value = it
        viewModel.checkIsEnableNext()
    }
}
