/*
 * Holds the password-reset form as LiveData and submits it. The UI writes the three fields and the
 * error flags, calls checkEnableSave to gate the reset button, then onResetPassword sends the
 * request, turning isLoading on until the reply, and either raises isSuccessDialog or shows an
 * error dialog.
 */
package com.norlelio.thefoodpurveyor.account

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norlelio.thefoodpurveyor.manager_srm.api.SRMUpdatePasswordAPI
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.tools.showErrorDialog

class ResetPasswordViewModel: ViewModel() {

    val currentPassword = MutableLiveData("")
    var newPassword = MutableLiveData("")
    var retypeNewPassword = MutableLiveData("")
    var isCreatePasswordError = MutableLiveData(false)
    var isRetypePasswordError = MutableLiveData(false)

    var isEnableReset = MutableLiveData(false)
    var isLoading = MutableLiveData(false)
    var isSuccessDialog = MutableLiveData(false)

    fun checkEnableSave() {
        // Reset stays disabled unless all three fields are non-empty and both error flags are
        // exactly false; a null flag also disables it.
        isEnableReset.value = currentPassword.value != "" && newPassword.value != ""  && retypeNewPassword.value != "" && isCreatePasswordError.value == false && isRetypePasswordError.value == false
    }

    private fun resetPassword(callback: (Outcome) -> Unit) {
        this.isLoading.value = true
        // Null field values are sent as empty strings.
        SRMUpdatePasswordAPI.request(
            this.currentPassword.value ?: "",
            this.newPassword.value ?: ""
        ) { status ->
            this.isLoading.value = false
            callback(status)
        }
    }

    fun onResetPassword() {
        resetPassword { status ->
            when (status) {
                is Outcome.Success -> this.isSuccessDialog.value = true
                is Outcome.Failure -> showErrorDialog(title = status.title, message = status.message)
            }
        }
    }
}
