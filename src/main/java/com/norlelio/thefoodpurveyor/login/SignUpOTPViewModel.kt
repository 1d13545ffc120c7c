/*
 * Runs the OTP entry step: it holds the typed code, checks it with the backend and manages a
 * 60-second resend cooldown. On creation the cooldown is rebuilt from a timestamp in
 * SharedPreferences, so reopening the screen resumes the remaining time instead of restarting it.
 * A successful resend rewrites that timestamp and restarts the counter. One CountDownTimer is kept
 * and replaced on each start, and its callbacks update timerValue, resendOTPText and
 * isEnableResend for the view.
 */
package com.norlelio.thefoodpurveyor.login

import android.os.CountDownTimer

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.norlelio.thefoodpurveyor.manager_srm.api.SRMSendOTPAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMValidateOTPAPI
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.navigation.login.RegisterMobileOTP
import com.norlelio.thefoodpurveyor.services.SharedPreferences
import com.norlelio.thefoodpurveyor.tools.showErrorDialog

/**
 * args may be null, and then phoneNumber and OTPDebug start as null.
 */
class SignUpOTPViewModel(args: RegisterMobileOTP.RegisterMobileOTPArgs?): ViewModel() {
    private var countDownTimer: CountDownTimer? = null

    var timerValue: MutableLiveData<Int> = MutableLiveData(60)
    var phoneNumber: MutableLiveData<String?> = MutableLiveData(args?.phoneNumber)
    var OTP: MutableLiveData<String> = MutableLiveData("")
    var OTPDebug: MutableLiveData<String?> = MutableLiveData(args?.otp)
    var isEnabledNext: MutableLiveData<Boolean> = MutableLiveData(false)
    var isLoading: MutableLiveData<Boolean> = MutableLiveData(false)
    var isLoadingResendOTP: MutableLiveData<Boolean> = MutableLiveData(false)
    var isSuccessDialog: MutableLiveData<Boolean> = MutableLiveData(false)

    var resendOTPText: MutableLiveData<String> = MutableLiveData("Resend")
    var isEnableResend: MutableLiveData<Boolean> = MutableLiveData(false)

    init {
        // A missing timestamp counts as 0, which leaves timerValue at its default of 60.
        val lastRequestOTPTimestamp = SharedPreferences.lastRequestOTPTimestamp ?: 0L // in milliseconds
        if (lastRequestOTPTimestamp != 0L) {
            val timeElapsed: Long = (System.currentTimeMillis() - lastRequestOTPTimestamp) / 1000
            // A request 45 s ago gives 60 - 45 = 15 s left. A request 90 s ago gives -30, which is
            // clamped to 0, so no counter starts.
            timerValue.value = (60 - timeElapsed).toInt().coerceAtLeast(0)
        }
        // With no stored timestamp the counter starts at the full 60 s.
        timerValue.value?.let {
            if (it > 0) {
                startCounter(it)
            }
        }
    }

    fun checkIsEnableNext() {
        // Next is enabled only at exactly six characters. The characters themselves are not
        // checked.
        isEnabledNext.value = (OTP.value != "" && OTP.value != null && OTP.value?.length == 6)
    }

    private fun sendOTP(callback: (Outcome, String?) -> Unit) {
        SRMSendOTPAPI.request(mobileNo = phoneNumber.value ?: "") { outcome, otp ->
            callback(outcome, otp)
        }
    }

    fun startCounter(remainingTime: Int?) {
        // A null remainingTime means the full 60 seconds.
        val timeInMillis = if (remainingTime != null) {
            remainingTime * 1000L
        } else {
            60 * 1000L // in milliseconds
        }
        // The previous timer is cancelled so that two timers cannot write the same LiveData at
        // once.
        countDownTimer?.cancel()
        countDownTimer = object: CountDownTimer(timeInMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division floors the value, so 14999 ms shows as 14s.
                val secondsRemaining = millisUntilFinished / 1000
                resendOTPText.value = "Resend OTP ...in ${secondsRemaining}s"
                timerValue.value = secondsRemaining.toInt()
                // Resend stays disabled on every tick until onFinish enables it.
                isEnableResend.value = false
            }

            override fun onFinish() {
                if (resendOTPText != null) {
                    resendOTPText.value = "Resend OTP"
                    isEnableResend.value = true
                    timerValue.value = 0
                }
            }
        }
        countDownTimer?.start()
    }

    fun stopCounter() {
        // Cancelling leaves the text, timerValue and isEnableResend as the last tick set them.
        countDownTimer?.cancel()
    }

    fun validateOTP(callback: (Outcome) -> Unit) {
        isLoading.value = true
        // Null phone or OTP values are sent as empty strings. isLoading is cleared before the
        // callback runs.
        SRMValidateOTPAPI.request(mobileNo = phoneNumber.value ?: "", otpCode = OTP.value ?: "") { outcome ->
            isLoading.value = false
            callback(outcome)
        }
    }

    fun onResendOTP() {
        isLoadingResendOTP.value = true
        sendOTP { outcomeSendOTP, plainTextOTP ->
            isLoadingResendOTP.value = false
            when (outcomeSendOTP) {
                is Outcome.Success -> {
                    // Saving this timestamp lets init work out the remaining cooldown the next
                    // time the view model is created.
                    SharedPreferences.lastRequestOTPTimestamp = System.currentTimeMillis()
                    timerValue.value = 60
                    OTPDebug.value = plainTextOTP
                    startCounter(timerValue.value)
                    isSuccessDialog.value = true
                }
                is Outcome.Failure -> {
                    showErrorDialog(title = outcomeSendOTP.title, message = outcomeSendOTP.message)
                }
            }
        }
    }

}

/**
 * Supplies SignUpOTPViewModel instances built from the navigation args, through a single
 * initializer.
 */
class SignUpOTPFactory(args: RegisterMobileOTP.RegisterMobileOTPArgs?) : ViewModelProvider.Factory by viewModelFactory({ initializer { SignUpOTPViewModel(args) } })
