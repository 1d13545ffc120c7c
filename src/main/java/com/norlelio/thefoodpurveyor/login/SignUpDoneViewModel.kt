/*
 * Backs the sign-up done screen: it holds the email from the navigation args and lets the screen
 * resend the verification email. The caller first fetches an encrypted string for that email with
 * getEncryptedString, then passes it to sendResendVerificationEmail. isLoadingResendEmail is not
 * changed here; the caller sets it around that pair of calls.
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

class SignUpDoneViewModel(args: RegisterDone.RegisterDoneArgs?) : ViewModel() {
    var isLoadingResendEmail = MutableLiveData(false)
    var email = MutableLiveData(args?.email)

    fun getEncryptedString(callback: (Outcome, String?) -> Unit) {
        SRMGetEncryptedStringAPI.request(email.value ?: "") { outcome, encryptedStr ->
            callback(outcome, encryptedStr)
        }
    }

    fun sendResendVerificationEmail(
        encryptedString: String,
        callback: (Outcome) -> Unit
    ) {
        // Sends a fixed display name instead of the member's name; a null email becomes an empty
        // string.
        SRMSendEmailAPI.sendVerificationEmail(
            email.value ?: "",
            encryptedString,
            "Bites Member"
        ) { outcome ->
            callback(outcome)
        }
    }
}

/**
 * Passes the possibly null args to the ViewModel when it is created.
 */
class SignUpDoneFactory(args: RegisterDone.RegisterDoneArgs?) : ViewModelProvider.Factory by viewModelFactory({ initializer { SignUpDoneViewModel(args) } })
