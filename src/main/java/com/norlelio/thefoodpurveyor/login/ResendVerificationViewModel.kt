/*
 * Drives a resend-verification screen. The email LiveData gates the resend button through
 * checkIsEnableResend. onSubmitResend chains two API calls: it first fetches an encrypted string
 * for the email, then sends the verification email with it. isLoading spans the whole chain. A
 * failure at either step shows an error dialog, and success sets isSuccessDialog.
 */
package com.norlelio.thefoodpurveyor.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norlelio.thefoodpurveyor.manager_srm.api.SRMCheckMemberAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMGetEncryptedStringAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMSendEmailAPI
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.tools.isEmailValid
import com.norlelio.thefoodpurveyor.tools.showErrorDialog

class ResendVerificationViewModel : ViewModel() {
    var email = MutableLiveData("")
    var isEnabledResend: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)
    var isSuccessDialog: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)
    var isLoading: MutableLiveData<Boolean> = MutableLiveData(false)

    fun checkIsEnableResend() {
        // A null email yields null from let, so the comparison with true disables resend, as does
        // any string isEmailValid rejects.
        isEnabledResend.value = email.value != "" && email.value?.let { isEmailValid(it) } == true
    }

    fun checkIfEmailExists(callback: (Outcome) -> Unit) {
        // Passes the outcome straight to the caller without touching any LiveData.
        SRMCheckMemberAPI.request(email.value, null) {
            callback.invoke(it)
        }
    }

    private fun getEncryptedString(callback: (outcome: Outcome, encryptedString: String?) -> Unit) {
        // A null email is requested as an empty string.
        SRMGetEncryptedStringAPI.request(email.value ?: "") { outcome, encryptedString ->
            callback.invoke(outcome, encryptedString)
        }
    }

    private fun sendResendVerificationEmail(encryptedString: String, callback: (Outcome) -> Unit) {
        SRMSendEmailAPI.sendVerificationEmail(email.value ?:"", encryptedString, "Bites Member") {
            callback.invoke(it)
        }
    }

    fun onSubmitResend() {
        // Set before the first request so loading covers both calls.
        isLoading.value = true
        getEncryptedString { outcome, encryptedString ->
            when (outcome) {
                is Outcome.Failure -> {
                    isLoading.value = false
                    showErrorDialog(outcome.title, outcome.message)
                }

                is Outcome.Success -> {
                    // A success carrying a null string still sends, using an empty string.
                    sendResendVerificationEmail(encryptedString ?: "") {
                        // Cleared before branching, so both outcomes end the loading state.
                        isLoading.value = false
                        when (it) {
                            is Outcome.Failure -> showErrorDialog(it.title, it.message)
                            is Outcome.Success -> isSuccessDialog.value = true
                        }
                    }
                }
            }
        }
    }
}
