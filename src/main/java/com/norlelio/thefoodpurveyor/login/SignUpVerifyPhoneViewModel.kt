/*
 * Holds the phone-entry step of sign-up, where phoneNumber and formattedPhoneNumber both start at
 * the device's calling code. checkIsEnableNext recomputes isEnabledNext from phoneNumber, judged
 * against the network country. The member check and the OTP request each send the current
 * phoneNumber to an SRM API and return its result unchanged.
 */
package com.norlelio.thefoodpurveyor.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norlelio.thefoodpurveyor.manager_srm.api.SRMCheckMemberAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMSendOTPAPI
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.tools.callingCode
import com.norlelio.thefoodpurveyor.tools.isNumberValid
import com.norlelio.thefoodpurveyor.tools.networkCountryIso

class SignUpVerifyPhoneViewModel:ViewModel() {

    var formattedPhoneNumber = MutableLiveData(callingCode)
    var phoneNumber = MutableLiveData(callingCode)
    var isEnabledNext = MutableLiveData(false)
    var isLoading = MutableLiveData(false)

    fun checkIsEnableNext() {
        // An empty or null number disables Next; otherwise isNumberValid decides.
        isEnabledNext.value = if (phoneNumber.value == "")  false else phoneNumber.value?.let {
            isNumberValid(it, networkCountryIso)
        } == true
    }

    fun checkIfPhoneNumberExists(callback: (Outcome) -> Unit) {
        // Unlike sendOTP, the number is passed as is, possibly null.
        SRMCheckMemberAPI.request(null, phoneNumber.value) {
            callback(it)
        }
    }

    fun sendOTP(callback: (Outcome, String?) -> Unit) {
        SRMSendOTPAPI.request(phoneNumber.value ?: "") { outcome: Outcome, OTP: String? ->
            callback(outcome, OTP)
        }
    }


}
