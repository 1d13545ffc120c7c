/*
 * Holds the state of the password login form as LiveData and sends the credentials to SRMLoginAPI.
 * The email starts from the navigation args when they are given. The UI must call
 * checkIsEnableSignIn after each edit, because nothing here watches the fields. onLogin sets
 * isLoading while the request is running, then either runs the caller's callback or shows an error
 * dialog.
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
import com.norlelio.thefoodpurveyor.tools.showErrorDialog

class LoginPasswordViewModel(args: LoginPassword.LoginPasswordArgs?) : ViewModel() {
    /**
     * The email is null when no args were passed.
     */
    var email: MutableLiveData<String?> = MutableLiveData(args?.email)
    var password: MutableLiveData<String> = MutableLiveData("")
    var isEnabledSignIn: MutableLiveData<Boolean> = MutableLiveData(false)
    var isLoading: MutableLiveData<Boolean> = MutableLiveData(false)

    fun checkIsEnableSignIn() {
        // Both the email and the password must be filled in to enable sign-in.
        isEnabledSignIn.value = !email.value.isNullOrEmpty() && !password.value.isNullOrEmpty()
    }

    private fun login(callback: (Outcome) -> Unit) {
        SRMLoginAPI.request(
            email = email.value ?: "",
            password = password.value ?: "",
            outcome = { outcome ->
                callback(outcome)
            }
        )
    }

    fun onLogin(callback: () -> Unit) {
        isLoading.value = true
        login { outcome ->
            isLoading.value = false
            when (outcome) {
                is Outcome.Success -> callback()
                is Outcome.Failure -> showErrorDialog(outcome.title, outcome.message)
            }
        }
    }
}

/**
 * Builds LoginPasswordViewModel with the given args, through the lifecycle library's
 * viewModelFactory initializer.
 */
class LoginPasswordFactory(args: LoginPassword.LoginPasswordArgs?) : ViewModelProvider.Factory by viewModelFactory({ initializer { LoginPasswordViewModel(args) } })
