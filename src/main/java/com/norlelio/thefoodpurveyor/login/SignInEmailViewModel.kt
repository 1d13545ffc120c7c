package com.norlelio.thefoodpurveyor.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMLoginAPI
import com.norlelio.thefoodpurveyor.models.Outcome

class SignInEmailViewModel(args: SignInEmailArgs): ViewModel() {

    var email = MutableLiveData(args.email)
    var password = MutableLiveData("")
    var isEnabledSignIn = MutableLiveData(false)

    fun checkIsEnableSignIn() {
        // Only the email decides this; the password is ignored, and a null email also enables
        // sign-in.
        isEnabledSignIn.value = email.value != ""
    }

    fun login(callback: (Outcome) -> Unit) {
        // Null fields are sent as empty strings.
        SRMLoginAPI.request(email.value ?: "",password.value ?: "") { o: Outcome ->
            callback(o)
        }
    }

}
