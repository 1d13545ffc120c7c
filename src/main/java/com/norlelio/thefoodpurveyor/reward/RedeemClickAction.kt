/*
 * Handles a Redeem click: a login state of exactly true raises the view model's confirm-redeem
 * flag, while false or a still-null state calls the sign-in callback instead.
 */
package com.norlelio.thefoodpurveyor.reward

import androidx.compose.runtime.State

internal class RedeemClickAction(
    private val viewModel: RewardDetailsViewModel,
    private val onClickSignIn: (String) -> Unit,
    private val isLoggedIn: State<Boolean?>,
) : () -> Unit {

    override fun invoke() {
        if (isLoggedIn.value == true) {
            viewModel.isConfirmRedeemDialog().value = true
        } else {
            onClickSignIn(
                ""
            )
        }
    }
}
