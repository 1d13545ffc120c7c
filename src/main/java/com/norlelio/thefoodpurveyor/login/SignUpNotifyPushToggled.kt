/*
 * Flips isNotifyPush on each call and ignores the enabled argument; the state must be non-null.
 */
package com.norlelio.thefoodpurveyor.login

internal class SignUpNotifyPushToggled(
    private val viewModel: SignUpFormViewModel
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.isNotifyPush.value = !viewModel.isNotifyPush.value!!
    }
}
