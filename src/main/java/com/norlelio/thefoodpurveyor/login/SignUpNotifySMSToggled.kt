/*
 * Flips isNotifySMS on each call, ignoring the enabled argument; the state must be non-null.
 */
package com.norlelio.thefoodpurveyor.login

internal class SignUpNotifySMSToggled(
    private val viewModel: SignUpFormViewModel
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.isNotifySMS.value = !viewModel.isNotifySMS.value!!
    }
}
