/*
 * Handles the Outcome of the email check by branching the sign-up chain. Success moves on to
 * registration. Failure stops loading and sets the email-in-use dialog flag. Any other Outcome
 * changes nothing.
 */
package com.norlelio.thefoodpurveyor.login

import androidx.compose.runtime.MutableState
import com.norlelio.thefoodpurveyor.models.Outcome

internal class SignUpEmailChecked(
    private val viewModel: SignUpFormViewModel,
    private val isSuccessDialog: MutableState<Boolean>,
    private val isEmailInUseDialog: MutableState<Boolean>
) : (Outcome) -> Unit {
    override fun invoke(outcome: Outcome) {
        when (outcome) {
            is Outcome.Success -> {
                // Loading stays on here because later callbacks clear it, and the success-dialog
                // flag passes down the chain.
                viewModel.signUp(SignUpRegistered(viewModel, isSuccessDialog))
            }
            is Outcome.Failure -> {
                viewModel.isLoading.value = false
                isEmailInUseDialog.value = true
            }
            else -> {}
        }

    }
}
