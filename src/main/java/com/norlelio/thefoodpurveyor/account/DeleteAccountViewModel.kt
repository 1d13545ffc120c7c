/*
 * Holds the state for an account-deletion screen, where a typed keyword unlocks the delete action.
 * deleteAccount sends the removal request and shows a loading state while it runs, then raises a
 * success-dialog flag or shows an error dialog. The enable flag is not derived on its own, so
 * checkEnableDelete has to run after every keyword change.
 */
package com.norlelio.thefoodpurveyor.account

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMDeleteProfileAPI
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.tools.showErrorDialog

class DeleteAccountViewModel: ViewModel() {
    val deleteKeyword = MutableLiveData("")
    var isEnableDelete = MutableLiveData(false)
    var isLoading = MutableLiveData(false)
    var isConfirmDeleteDialog = MutableLiveData(false)
    var isSuccessDialog = MutableLiveData(false)

    fun checkEnableDelete()
    {
        // Only an exact, case-sensitive match enables deletion: "Delete" or "delete " stay
        // disabled, and a null keyword compares false.
        isEnableDelete.value = deleteKeyword.value == "delete"
    }

    fun deleteAccount()
    {
        isLoading.value = true
        // Loading is cleared before branching, so both outcomes end the spinner.
        SRMDeleteProfileAPI.request { outcome ->
            isLoading.value = false

            when (outcome) {
                is Outcome.Success -> {
                    isSuccessDialog.value = true
                }

                is Outcome.Failure -> {
                    showErrorDialog(outcome.title, outcome.message)
                }
            }
        }
    }
}
