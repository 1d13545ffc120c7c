/*
 * Handles the encrypted-string fetch inside the sign-up chain. Success passes the string to
 * sendResendVerificationEmail with a SignUpVerificationEmailSent callback that carries the same
 * success-dialog flag. Failure ends loading and shows the Outcome message as a long toast. Any
 * other Outcome is ignored, so isLoading is left unchanged.
 */
package com.norlelio.thefoodpurveyor.login

import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.tools.showSimpleToast

internal class SignUpEncryptedStringReceived(
    private val viewModel: SignUpFormViewModel,
    private val isSuccessDialog: MutableState<Boolean>
) : (Outcome, String?) -> Unit {
    override fun invoke(result: Outcome, encryptedString: String?) {
        when (result) {
            is Outcome.Success -> {
                // A null encrypted string is sent as an empty one; isLoading stays true until the next
                // callback runs.
                viewModel.sendResendVerificationEmail(encryptedString ?: "",
                    SignUpVerificationEmailSent(viewModel, isSuccessDialog)
                )
            }
            is Outcome.Failure -> {
                // Loading must be cleared here because no later callback runs after a failure.
                viewModel.isLoading.value = false
                showSimpleToast(result.message, Toast.LENGTH_LONG)
            }
            else -> {}
        }

    }
}
