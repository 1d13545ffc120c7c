/*
 * Keeps the state of a phone-number entry screen as LiveData fields and wraps two server requests
 * for it. The init block prefills and locks the input when the args carry a number other than "-";
 * otherwise both number fields start at callingCode and Next is disabled. The screen is expected
 * to call checkIsEnableNext after edits to phoneNumber. The two request methods read phoneNumber
 * at call time and pass their outcome straight to the caller's callback. VerifyPhoneFactory
 * supplies the args, because the constructor cannot run without them.
 */
package com.norlelio.thefoodpurveyor.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMCheckMemberAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMSendOTPAPI
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.tools.callingCode
import com.norlelio.thefoodpurveyor.tools.formatNumberRFC3966
import com.norlelio.thefoodpurveyor.tools.isNumberValid
import com.norlelio.thefoodpurveyor.tools.networkCountryIso
import com.norlelio.thefoodpurveyor.tools.phoneNumber

class VerifyPhoneViewModel (args: VerifyPhoneArgs): ViewModel() {

    //|---->[ VARIABLES ]<----|
    var formattedPhoneNumber: MutableLiveData<String> =
        MutableLiveData(callingCode)
    /**
     * This is the raw number sent by both requests. It starts as callingCode, so Next stays off
     * until checkIsEnableNext accepts a full number.
     */
    var phoneNumber: MutableLiveData<String> = MutableLiveData(callingCode)
    var isEnabledNext: MutableLiveData<Boolean> = MutableLiveData(false)
    var isLoading: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * This is set to false only when a number was passed in, so a prefilled number cannot be
     * edited.
     */
    var isEnableInput: MutableLiveData<Boolean> = MutableLiveData(true)

    //|==================================================================|
    //|==================================================================|
    //|                      ---- INITIALIZER ----                       |
    //|==================================================================|
    //|==================================================================|
    init {
        // "-" means no phone number was passed in
        if (args.phoneNumber != "-") {
            // The call is fully qualified so that it resolves to the tools function and not to the
            // phoneNumber property. If parsing fails, the safe call leaves this value null.
            formattedPhoneNumber.value =
                com.norlelio.thefoodpurveyor.tools.phoneNumber(args.phoneNumber, networkCountryIso)?.formatNumberRFC3966()
            phoneNumber.value = args.phoneNumber
            isEnableInput.value = false
            isEnabledNext.value = true
        }
    }

    //|==================================================================|
    //|==================================================================|
    //|                       ---- FUNCTIONS ----                       |
    //|==================================================================|
    //|==================================================================|

    //--------<     EnableNext func() >
    fun checkIsEnableNext() {
        // An empty string gives false, and so does a null value through the == true check. Any
        // other value must pass isNumberValid for networkCountryIso.
        isEnabledNext.value = if (phoneNumber.value == "")
            false
        else phoneNumber.value?.isNumberValid(networkCountryIso) == true
    }

    //|------------------------------------------------------------------|
    //|                    ---- API FUNCTIONS ----                      |
    //|------------------------------------------------------------------|
    //------<     Check If PhoneNumber exists >
    fun checkIfPhoneNumberExists(callback: (Outcome) -> Unit) {
        SRMCheckMemberAPI.request(null, phoneNumber.value) { outcome ->
            callback(outcome)
        }
    }
    //------<     Send OTP >
    fun sendOTP(callback: (Outcome, String?) -> Unit) {
        // A null phoneNumber value is sent as an empty string.
        SRMSendOTPAPI.request(phoneNumber.value ?: "") { outcome, otp ->
            callback(outcome, otp)
        }
    }



}

class VerifyPhoneFactory(args: VerifyPhoneArgs) : ViewModelProvider.Factory by viewModelFactory({ initializer { VerifyPhoneViewModel(args) } })
