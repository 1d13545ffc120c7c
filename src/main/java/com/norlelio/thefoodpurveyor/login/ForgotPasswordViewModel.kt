/*
 * Drives a forgot-password screen through LiveData: the email field feeds checkIsEnableNext, which
 * sets whether Next is enabled, and onSubmit runs a two-step chain of callbacks. The chain
 * requests an encrypted string for the email, then passes it to the reset-email call. isLoading
 * stays true across both requests and is cleared on whichever result ends the chain, which then
 * raises either the success or the error dialog flag.
 */
package com.norlelio.thefoodpurveyor.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMCheckMemberAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMGetEncryptedStringAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMSendEmailAPI
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.tools.isEmailValid

class ForgotPasswordViewModel: ViewModel() {
    var email = MutableLiveData("")

    var isEnabledNext = MutableLiveData(false)
    var isLoading = MutableLiveData(false)
    var isSuccessDialog = MutableLiveData(false)
    var isErrorDialog = MutableLiveData(false)

    var errorMessage = MutableLiveData("")

    /**
     * An empty or null email both give false, because a null makes the let return null, which is
     * not equal to true.
     */
    fun checkIsEnableNext() { isEnabledNext.value = email.value != "" && email.value?.let{ isEmailValid(it) } == true}

    private fun checkIfEmailExists(callback: (Outcome) -> Unit) {
        SRMCheckMemberAPI.request(email.value, null) { outcome ->
            callback(outcome)
        }
    }

    private fun getEncryptedString(callback: (Outcome, String?) -> Unit) {
        SRMGetEncryptedStringAPI.request(email.value ?: "") { outcome, encryptedString ->
            callback(outcome, encryptedString)
        }
    }

    private fun sendForgotPasswordEmail(encryptedString: String, callback: (Outcome) -> Unit) {
        SRMSendEmailAPI.sendForgetPasswordEmail(email.value ?: "", encryptedString,"Bites Member") { outcome ->
            callback(outcome)
        }
    }

    fun onSubmit() {
        isLoading.value = true
        // Fetch the encrypted token first, then send the reset e-mail with it
        getEncryptedString { outcome, encryptedString ->
            when (outcome) {
                is Outcome.Success -> {
                    // A null string from a successful first step is sent on as an empty string
                    // rather than stopping the chain.
                    sendForgotPasswordEmail(encryptedString ?: "") { outcome2 ->
                        isLoading.value = false
                        when (outcome2) {
                            is Outcome.Success -> {
                                isSuccessDialog.value = true
                            }
                            is Outcome.Failure -> {
                                isErrorDialog.value = true
                                errorMessage.value = outcome2.message
                            }
                        }
                    }
                }
                is Outcome.Failure -> {
                    // Loading is cleared here because the second request is never made on this
                    // path.
                    isLoading.value = false
                    isErrorDialog.value = true
                    errorMessage.value = outcome.message
                }
            }
        }
    }
}
