/*
 * Flips isNotifyEmail on each call and ignores the enabled argument; the state must be non-null.
 */
package com.norlelio.thefoodpurveyor.login

internal class SignUpNotifyEmailToggled(
    private val viewModel: SignUpFormViewModel
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.isNotifyEmail.value = !viewModel.isNotifyEmail.value!!
    }
}
