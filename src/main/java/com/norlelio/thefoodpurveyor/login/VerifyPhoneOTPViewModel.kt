/*
 * Drives OTP verification for the phone number passed in through VerifyPhoneOTPArgs, with OTPDebug
 * holding the OTP that came with those args. isEnabledNext allows Next only for a six-character
 * entry, and isValidOTP checks the entry with the SRM API, reducing the result to a boolean.
 * updateProfile copies the repository's current member and marks the mobile as verified. It then
 * saves that member and reloads the profile before reporting back.
 */
package com.norlelio.thefoodpurveyor.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.norlelio.thefoodpurveyor.manager_srm.Member
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMGetMemberProfileAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMSendOTPAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMUpdateProfileAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMValidateOTPAPI
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.services.DataRepository

class VerifyPhoneOTPViewModel(args: VerifyPhoneOTPArgs):ViewModel() {

    var phoneNumber = MutableLiveData(args.phoneNumber)
    var OTP = MutableLiveData("")
    var OTPDebug = MutableLiveData(args.otp)
    var isEnabledNext = MutableLiveData(false)
    var isLoading = MutableLiveData(false)
    var isLoadingResendOTP = MutableLiveData(false)

    /**
     * Re-read from DataRepository on each access rather than stored.
     */
    val member get() = DataRepository.member

    fun checkIsEnableNext() {
        isEnabledNext.value = if (OTP.value == "") {
            false
        } else {
            OTP.value?.let {
                // Only length is checked, so "123456" enables Next and "12345" does not.
                it.length == 6
            } == true
        }
    }

    fun sendOTP(callback: (Outcome, String?) -> Unit) {
        SRMSendOTPAPI.request(phoneNumber.value ?: "") { outcome: Outcome, OTP: String? ->
            callback(outcome, OTP)
        }
    }

    fun isValidOTP(callback: (Boolean) -> Unit) {
        // Any outcome other than Success, errors included, becomes false.
        SRMValidateOTPAPI.request(phoneNumber.value ?: "", OTP.value ?: "") { callback(it is Outcome.Success) }
    }

    fun updateProfile(callback: (Outcome) -> Unit) {
        // With no member loaded it returns early and never calls the callback.
        val currentMember = member.value ?: return
        val newMember = Member(
            currentMember.id,
            currentMember.name,
            currentMember.email,
            currentMember.token,
            currentMember.mobileNo,
            currentMember.tier,
            currentMember.memberType,
            currentMember.dob,
            currentMember.joinDate,
            currentMember.nric,
            currentMember.nationality,
            currentMember.dynamicColumnLists,
            currentMember.dynamicFieldLists,
            currentMember.mailingLists,
        )
        // Set after construction; only this flag differs from the copied constructor fields.
        newMember.verifiedMobile = "true"

        // Reload the profile after the update, then report the update's outcome
        SRMUpdateProfileAPI.request(newMember) { outcome ->
            SRMGetMemberProfileAPI.request { _, _ ->
                callback(outcome)
            }
        }
    }



}

/**
 * Passes the args to the view model through the lifecycle factory.
 */
class VerifyPhoneOTPFactory(verifyPhoneOTPArgs: VerifyPhoneOTPArgs) : ViewModelProvider.Factory by viewModelFactory({ initializer { VerifyPhoneOTPViewModel(verifyPhoneOTPArgs) } })
