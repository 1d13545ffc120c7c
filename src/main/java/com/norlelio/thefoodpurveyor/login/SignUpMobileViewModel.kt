/*
 * Drives the mobile-number step of sign-up: the view observes these LiveData fields, calls
 * checkIsEnableNext as the number changes and onSubmitNext to submit. Submitting runs a chain of a
 * prefix check, a member-check request and then an OTP send request, which runs only if the member
 * check succeeds. A failure at any stage ends the chain with an error dialog. isLoading stays true
 * from the first request until a failure or the OTP send result, and on success the returned OTP
 * goes to newOTP and isSuccessDialog is raised.
 */
package com.norlelio.thefoodpurveyor.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norlelio.thefoodpurveyor.manager_srm.api.SRMCheckMemberAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMSendOTPAPI
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.tools.callingCode
import com.norlelio.thefoodpurveyor.tools.checkResetOTPTimer
import com.norlelio.thefoodpurveyor.tools.isNumberValid
import com.norlelio.thefoodpurveyor.tools.networkCountryIso
import com.norlelio.thefoodpurveyor.tools.showErrorDialog

class SignUpMobileViewModel: ViewModel() {
    var formattedPhoneNumber: MutableLiveData<String> = MutableLiveData(callingCode)
    var phoneNumber: MutableLiveData<String> = MutableLiveData(callingCode)
    var isEnabledNext: MutableLiveData<Boolean> = MutableLiveData(false)
    var isLoading: MutableLiveData<Boolean> = MutableLiveData(false)
    var isSuccessDialog: MutableLiveData<Boolean> = MutableLiveData(false)
    var newOTP: MutableLiveData<String> = MutableLiveData("")

    fun checkIsEnableNext() {
        // A null number gives false, because the let result is null and so not equal to true.
        // Validity is judged against networkCountryIso as the region.
        isEnabledNext.value = (phoneNumber.value != "" && phoneNumber.value?.let { isNumberValid(it, networkCountryIso) } == true)
    }

    // Check to see if the phone number is existing in SRM backend
    private fun checkIfPhoneNumberExists(callback: (Outcome) -> Unit) {
        SRMCheckMemberAPI.request(mobile = phoneNumber.value) { outcome ->
            callback(outcome)
        }
    }

    private fun sendOTP(callback: (Outcome, String?) -> Unit) {
        // A null number is sent as an empty string.
        SRMSendOTPAPI.request(mobileNo = phoneNumber.value ?: "") { outcome, otp ->
            callback(outcome, otp)
        }
    }

    fun onSubmitNext() {
        // Validate phone number prefix.
        if (!(phoneNumber.value?.startsWith("+65") == true || phoneNumber.value?.startsWith("+60") == true)) {
            // Only numbers starting with +65 or +60 pass: "+6591234567" continues, while "+44..."
            // stops here before any request, so isLoading is never set.
            showErrorDialog(title = "Invalid Country Code", message = "Please enter MY (+60) or SG (+65) number only.")
            return
        }
        isLoading.value = true
        checkIfPhoneNumberExists { outcomeCheckMember ->
            when (outcomeCheckMember) {
                is Outcome.Success -> {
                    // isLoading is cleared only inside this callback, so it stays true across both
                    // requests.
                    sendOTP { outcomeSendOTP, otpPlainText ->
                        isLoading.value = false
                        when (outcomeSendOTP) {
                            is Outcome.Success -> {
                                checkResetOTPTimer()
                                // A successful send with a null OTP is published as "-".
                                newOTP.value = otpPlainText ?: "-"
                                isSuccessDialog.value = true
                            }
                            is Outcome.Failure -> {
                                showErrorDialog(title = outcomeSendOTP.title, message = outcomeSendOTP.message)
                            }
                        }
                    }
                }
                is Outcome.Failure -> {
                    // This branch clears isLoading itself, because no OTP send follows it.
                    isLoading.value = false
                    showErrorDialog(title = outcomeCheckMember.title, message = outcomeCheckMember.message)
                }
            }
        }
    }

}
