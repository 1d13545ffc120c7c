/*
 * Callback that clears the shown birth date, then rechecks whether Next may be enabled.
 */
package com.norlelio.thefoodpurveyor.login

class SignUpDateCleared(private val viewModel: SignUpFormViewModel): () -> Unit {

    override fun invoke() {
        viewModel.clearDob()
        viewModel.checkIsEnableNext()
    }
}
