/*
 * Backs a phone-verification screen: it sends and resends an OTP to the argument phone number,
 * validates the six-character code the user enters, and marks the member's mobile as verified
 * through a profile update. A 60-second resend cooldown is kept in SharedPreferences as the last
 * request timestamp, so a new instance resumes the remaining countdown. A single CountDownTimer
 * drives resendOTPText and isEnableResend. Callers choose the order, since validateOTP only
 * reports an outcome and updateProfile is a separate call.
 */
package com.norlelio.thefoodpurveyor.home

import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.norlelio.thefoodpurveyor.manager_srm.Member
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMSendOTPAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMUpdateProfileAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMValidateOTPAPI
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.navigation.home.VerifyPhoneOTP
import com.norlelio.thefoodpurveyor.services.DataRepository
import com.norlelio.thefoodpurveyor.services.SharedPreferences
import com.norlelio.thefoodpurveyor.tools.showErrorDialog

class VerifyPhoneOTPViewModel(args: VerifyPhoneOTP.VerifyPhoneOTPArgs?) : ViewModel() {
    private var countDownTimer: CountDownTimer? = null

    var phoneNumber: MutableLiveData<String?>
    var OTP = MutableLiveData("")
    var OTPDebug: MutableLiveData<String?>

    var isEnabledNext = MutableLiveData(false)

    val member get() = DataRepository.member
    var isLoading = MutableLiveData(false)

    var isLoadingResendOTP = MutableLiveData(false)
    var resendOTPText = MutableLiveData("Resend")
    var timerValue = MutableLiveData(60)
    var isEnableResend = MutableLiveData(false)

    var isSuccessDialog = MutableLiveData(false)

    init {
        // Resume the resend countdown from the last OTP request, if any
        val lastRequestOTPTimeStamp = SharedPreferences.lastRequestOTPTimestamp ?: 0L
        if (lastRequestOTPTimeStamp != 0L) {
            // Whole seconds elapsed since the last request; for example a request 45.9 s ago gives
            // 45, leaving 15 on the timer, and anything past 60 clamps to 0.
            val lastRequest: Long = (System.currentTimeMillis() - lastRequestOTPTimeStamp) / 1000
            timerValue.value = (60 - lastRequest).toInt().coerceAtLeast(0)
            startCounter(timerValue.value)
        }

        // startCounter cancels any running timer first, so this call replaces the one above rather
        // than stacking; with no stored timestamp timerValue is still 60 and a full countdown
        // starts.
        if (timerValue.value != null && timerValue.value!! > 0) {
            startCounter(timerValue.value)
        }
        phoneNumber = MutableLiveData(args?.phoneNumber)
        OTPDebug = MutableLiveData(args?.otp)
    }

    fun checkIsEnableNext() {
        // Next is enabled only at exactly six characters; the characters themselves are not
        // checked.
        isEnabledNext.value = OTP.value != "" && OTP.value != null && OTP.value!!.length == 6
    }

    fun sendOTP(callback: (outcome: Outcome, OTP: String?) -> Unit) {
        SRMSendOTPAPI.request(phoneNumber.value ?: "") { outcome, otp ->
            callback(outcome, otp)
        }
    }

    fun updateProfile(callback: (outcome: Outcome) -> Unit) {
        // Without a loaded member this returns without ever invoking callback.
        val currentMember = member.value ?: return

        // Copies every constructor field, replacing only the mobile number, and only when a phone
        // number is set.
        val updatedMember = Member(
            currentMember.id,
            currentMember.name,
            currentMember.email,
            currentMember.token,
            phoneNumber.value ?: currentMember.mobileNo,
            currentMember.tier,
            currentMember.memberType,
            currentMember.dob,
            currentMember.joinDate,
            currentMember.nric,
            currentMember.nationality,
            currentMember.dynamicColumnLists,
            currentMember.dynamicFieldLists,
            currentMember.mailingLists
        )
        // Set as the string "true" on the copy that the update request receives.
        updatedMember.verifiedMobile = "true"

        SRMUpdateProfileAPI.request(updatedMember) { outcome ->
            callback(outcome)
        }
    }

    fun startCounter(remainingTime: Int?) {
        // A null remaining time falls back to 60 s; for example 15 gives a 15000 ms countdown
        // ticking every 1000 ms.
        val countDownTimeInMillis = (remainingTime ?: 60) * 1000L
        // Cancelling first keeps only one timer writing to resendOTPText and isEnableResend.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(countDownTimeInMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Ticks show whole seconds left, truncated, and keep resend disabled until
                // onFinish.
                resendOTPText.value = "Resend OTP ...in ${millisUntilFinished / 1000}s"
                isEnableResend.value = false
            }

            override fun onFinish() {
                resendOTPText.value = "Resend OTP"
                isEnableResend.value = true
            }
        }.start()
    }

    fun stopCounter() {
        // Cancels without resetting the text or flags, so they keep the last tick's values.
        countDownTimer?.cancel()
    }

    fun validateOTP(callback: (outcome: Outcome) -> Unit) {
        isLoading.value = true
        // A null phone number or code is sent as an empty string.
        SRMValidateOTPAPI.request(phoneNumber.value ?: "", OTP.value ?: "") { outcome ->
            isLoading.value = false
            callback(outcome)
        }
    }

    fun onResendOTP() {
        isLoadingResendOTP.value = true
        sendOTP { outcome, otp ->
            isLoadingResendOTP.value = false
            when (outcome) {
                is Outcome.Success -> {
                    // Only a successful send stores a new timestamp, which a later init reads
                    // back, and restarts the full cooldown.
                    SharedPreferences.lastRequestOTPTimestamp = System.currentTimeMillis()
                    timerValue.value = 60
                    OTPDebug.value = otp
                    startCounter(timerValue.value)
                    isSuccessDialog.value = true
                }
                is Outcome.Failure -> showErrorDialog(outcome.title, outcome.message)
            }
        }
    }
}

/**
 * Lets the screen build the view model with its navigation args through the lifecycle
 * viewModelFactory initializer.
 */
class VerifyPhoneOTPFactory(args: VerifyPhoneOTP.VerifyPhoneOTPArgs?) : ViewModelProvider.Factory by viewModelFactory({ initializer { VerifyPhoneOTPViewModel(args) } })
