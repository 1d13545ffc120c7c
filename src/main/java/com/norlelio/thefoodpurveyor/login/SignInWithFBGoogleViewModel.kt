/*
 * Holds the entered email, a next-enabled flag and a loading flag as LiveData, and forwards the
 * email to two server requests. Call checkIsEnableNext after the email changes to refresh the
 * flag. The string from getEncryptedString is then passed to sendForgotPasswordEmail.
 */
package com.norlelio.thefoodpurveyor.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMGetEncryptedStringAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMSendEmailAPI
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.tools.isEmailValid

class SignInWithFBGoogleViewModel : ViewModel() {

    //> email
    var email: MutableLiveData<String> = MutableLiveData<String>("")
    //< email

    //> is enable next
    var isEnabledNext: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)
    //< is enable next

    //> is loading
    var isLoading: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)
    //< is loading


    fun checkIsEnableNext() {
        // An empty or null email gives false; otherwise the result of isEmailValid decides.
        isEnabledNext.value = email.value != "" && (email.value?.let { isEmailValid(it) } ?: false)
    }


    fun getEncryptedString(callback: (outcome: Outcome, encryptedString: String?) -> Unit) {
        SRMGetEncryptedStringAPI.request(email = email.value ?: "") { outcome, encryptedString ->
            callback(outcome, encryptedString)
        }
    }

    /**
     * A null email is sent as an empty string, with a fixed member name.
     */
    fun sendForgotPasswordEmail(encryptedString: String, callback: (outcome: Outcome) -> Unit) {
        SRMSendEmailAPI.sendForgetPasswordEmail(
            memberEmail = email.value ?: "",
            encryptedString = encryptedString,
            memberName = "Bites Member"
        ) { outcome -> callback(outcome) }
    }

}
