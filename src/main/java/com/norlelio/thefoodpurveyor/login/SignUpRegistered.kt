/*
 * Handles the registration Outcome within the sign-up chain. Success calls getEncryptedString with
 * a SignUpEncryptedStringReceived callback that carries the same success-dialog flag onward.
 * Failure ends loading and shows the message as a long toast.
 */
package com.norlelio.thefoodpurveyor.login

import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.tools.showSimpleToast

internal class SignUpRegistered(
    private val viewModel: SignUpFormViewModel,
    private val isSuccessDialog: MutableState<Boolean>
) : (Outcome) -> Unit {
    override fun invoke(result: Outcome) {
        when (result) {
            is Outcome.Success -> {
                viewModel.getEncryptedString(SignUpEncryptedStringReceived(viewModel, isSuccessDialog))
            }
            is Outcome.Failure -> {
                // Only failure clears loading here, because success hands control to later
                // callbacks.
                viewModel.isLoading.value = false
                showSimpleToast(result.message, Toast.LENGTH_LONG)
            }
            else -> {}
        }

    }
}
