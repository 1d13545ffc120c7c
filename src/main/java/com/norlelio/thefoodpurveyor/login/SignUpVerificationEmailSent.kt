/*
 * Handles the last Outcome of the sign-up chain, after the verification email is sent. Success
 * ends loading and sets the success-dialog flag that was passed down from SignUpEmailChecked.
 * Failure ends loading and shows the message as a long toast. Any other Outcome leaves both the
 * loading state and the dialog flag untouched.
 */
package com.norlelio.thefoodpurveyor.login

import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.tools.showSimpleToast

internal class SignUpVerificationEmailSent(
    private val viewModel: SignUpFormViewModel,
    private val isSuccessDialog: MutableState<Boolean>
) : (Outcome) -> Unit {
    override fun invoke(result: Outcome) {
        when (result) {
            is Outcome.Success -> {
                viewModel.isLoading.value = false
                isSuccessDialog.value = true
            }
            is Outcome.Failure -> {
                viewModel.isLoading.value = false
                showSimpleToast(result.message, Toast.LENGTH_LONG)
            }
            else -> {}
        }

    }
}
