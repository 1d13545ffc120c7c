/*
 * Backs the screen shown after registration. It keeps the registered email from the navigation
 * args and wraps two SRM calls that resend the verification email. A caller first fetches an
 * encrypted string for that email, then passes that string to the resend call. Each call hands the
 * API result straight back to its callback.
 */
package com.norlelio.thefoodpurveyor.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.norlelio.thefoodpurveyor.manager_srm.api.SRMGetEncryptedStringAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMSendEmailAPI
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.navigation.login.RegisterDone

class SignUpSuccessViewModel(args: RegisterDone.RegisterDoneArgs): ViewModel() {
    var isLoadingResendEmail = MutableLiveData(false)
    var email = MutableLiveData(args.email)

    fun getEncryptedString(callback: (Outcome, String?) -> Unit) {
        SRMGetEncryptedStringAPI.request(email.value?:"") { outcome: Outcome, encryptedString: String? ->
            callback(outcome, encryptedString)
        }
    }

    fun sendResendVerificationEmail(encryptedString: String, callback: (Outcome) -> Unit) {
        // A null email is sent as an empty string, as it is when fetching the encrypted string.
        SRMSendEmailAPI.sendVerificationEmail(email.value?:"", encryptedString, "Bites Member") {
            callback(it)
        }
    }
}

/**
 * Lets the lifecycle framework build the view model with the args, since it has no no-argument
 * constructor.
 */
class SignUpSuccessFactory(args: RegisterDone.RegisterDoneArgs) : ViewModelProvider.Factory by viewModelFactory({ initializer { SignUpSuccessViewModel(args) } })
