/*
 * Holds the state of a forgot-password screen: an email LiveData that gates the next button, plus
 * loading and success flags the view observes. On submit it chains two requests, first fetching an
 * encrypted string for the email and then sending the forgot-password email with it, so the second
 * call only ever runs after the first succeeds.
 */
package com.norlelio.thefoodpurveyor.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMGetEncryptedStringAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMSendEmailAPI
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.tools.isEmailValid
import com.norlelio.thefoodpurveyor.tools.showErrorDialog

class LoginWithFBGoogleViewModel: ViewModel(){

    var email = MutableLiveData<String>("")

    var isEnabledNext = MutableLiveData<Boolean>(false)
    var isLoading = MutableLiveData<Boolean>(false)

    var isSuccessDialog = MutableLiveData<Boolean>(false)

    fun checkIsEnableNext() {
        // The null check must come before the !! dereference; short-circuiting stops at a null
        // value, so next stays disabled.
        isEnabledNext.value = email.value != "" && email.value !=null && email.value!!.isEmailValid()
    }

    private fun getEncryptedString(callback: (outcome: Outcome, encryptedString: String?) -> Unit) {
        // A null email is sent as an empty string.
        SRMGetEncryptedStringAPI.request(email.value ?: "") { outcome, encryptedString ->
            callback(outcome, encryptedString)
        }
    }

    private fun sendForgotPasswordEmail(encryptedString: String, callback: (outcome: Outcome) -> Unit) {
        SRMSendEmailAPI.sendForgetPasswordEmail(email.value ?: "", encryptedString, "Bites Member") { outcome ->
            callback(outcome)
        }
    }

    // Fetches the encrypted string for the email first, then sends the forgot-password email with it
    fun onSubmitNext() {
        // Set before the first request so loading stays shown across both chained calls.
        isLoading.value = true
        getEncryptedString { outcome, encryptedString ->
            when(outcome){
                is Outcome.Success -> {
                    // The encrypted string arrives beside the outcome, not in it; a null one is
                    // sent as an empty string.
                    sendForgotPasswordEmail(encryptedString ?: ""){ outcome ->
                        isLoading.value = false
                        when(outcome){
                            is Outcome.Success -> {
                                // Only reached when both requests succeed.
                                isSuccessDialog.value = true
                            }
                            is Outcome.Failure -> {
                                showErrorDialog(outcome.title, outcome.message)
                            }
                        }
                    }
                }
                is Outcome.Failure -> {
                    // The second request never runs on this path, so loading must be cleared here
                    // too.
                    isLoading.value = false
                    showErrorDialog(outcome.title, outcome.message)
                }
            }
        }
    }

}
