/*
 * Keeps the email sign-in form's state in LiveData seeded from navigation arguments and sends the
 * entered credentials to SRMLoginAPI, passing its Outcome back to the caller.
 */
package com.norlelio.thefoodpurveyor.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMLoginAPI
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.navigation.login.LoginPassword

class SignInEmailViewModel(args: LoginPassword.LoginPasswordArgs): ViewModel() {

    var email = MutableLiveData(args.email)
    var password = MutableLiveData("")
    var isEnabledSignIn = MutableLiveData(false)

    fun checkIsEnableSignIn() {
        // Only email is checked; a null email also enables sign-in, since null != "".
        isEnabledSignIn.value = email.value != ""
    }

    fun login(callback: (Outcome) -> Unit) {
        // Null fields are sent as empty strings.
        SRMLoginAPI.request(email.value ?: "",password.value ?: "") { outcome ->
            callback(outcome)
        }
    }

}

/**
 * Lets the provider build the view model with the navigation arguments.
 */
class SignInEmailFactory(args: LoginPassword.LoginPasswordArgs) : ViewModelProvider.Factory by viewModelFactory({ initializer { SignInEmailViewModel(args) } })
