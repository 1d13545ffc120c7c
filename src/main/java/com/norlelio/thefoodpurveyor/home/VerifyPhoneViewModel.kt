/*
 * Runs a phone-verification screen. Typing updates the raw and displayed number, works out the
 * country again and turns the Next button on or off. Submitting sends an OTP to the number in
 * E.164 form. All screen state is held in LiveData fields, and member is read from the shared
 * DataRepository. The availability flag, copied from the member at construction, picks the submit
 * path: when it is false the number is first checked with SRMCheckMemberAPI and only a success
 * leads on to sending the OTP, otherwise the OTP is sent at once.
 */
package com.norlelio.thefoodpurveyor.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.i18n.phonenumbers.Phonenumber
import com.norlelio.thefoodpurveyor.manager_srm.Member
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMCheckMemberAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMSendOTPAPI
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.services.DataRepository
import com.norlelio.thefoodpurveyor.tools.callingCode
import com.norlelio.thefoodpurveyor.tools.checkResetOTPTimer
import com.norlelio.thefoodpurveyor.tools.detectCountryIso
import com.norlelio.thefoodpurveyor.tools.formatE164
import com.norlelio.thefoodpurveyor.tools.formatNumberRFC3966
import com.norlelio.thefoodpurveyor.tools.isNumberValid
import com.norlelio.thefoodpurveyor.tools.networkCountryIso
import com.norlelio.thefoodpurveyor.tools.phoneNumber
import com.norlelio.thefoodpurveyor.tools.showErrorDialog

class VerifyPhoneViewModel: ViewModel() {
    /**
     * Each read returns DataRepository.member itself, so changes made through the repository show
     * up here.
     */
    val member: MutableLiveData<Member?>
        get() = DataRepository.member
    /**
     * Starts at callingCode like phoneNumber; typing sets both to the same text, and only init
     * gives this field its own RFC 3966 form.
     */
    var formattedPhoneNumber: MutableLiveData<String?> = MutableLiveData(callingCode)
    var phoneNumber: MutableLiveData<String?> = MutableLiveData(callingCode)
    var detectedCountryIso: MutableLiveData<String?> = MutableLiveData(networkCountryIso)
    var isEnabledNext: MutableLiveData<Boolean> = MutableLiveData(false)
    var isLoading: MutableLiveData<Boolean> = MutableLiveData(false)
    var isEnableInput: MutableLiveData<Boolean> = MutableLiveData(false)
    var isSuccessDialog: MutableLiveData<Boolean> = MutableLiveData(false)
    var newOTP: MutableLiveData<String> = MutableLiveData("")
    var formattedPhoneNumberForOTP: MutableLiveData<String> = MutableLiveData("")
    /**
     * The true default is replaced in init by the member's flag, which is null when there is no
     * member.
     */
    private val isPhoneNumberAvailable: MutableLiveData<Boolean?> = MutableLiveData(true)

    fun onPhoneNumberChanged(input: String) {
        this.formattedPhoneNumber.value = input
        this.phoneNumber.value = input
        // Falls back to the network country when the input yields none, so E.164 formatting always
        // has a region to try.
        this.detectedCountryIso.value = detectCountryIso(input) ?: networkCountryIso
        updateValidation()
    }

    private fun updateValidation() {
        // A null number counts as invalid and disables Next.
        this.isEnabledNext.value = phoneNumber.value?.let { isNumberValid(number = it) } ?: false
    }

    /**
     * Returns an empty string when no number is set.
     */
    private fun formatPhoneNumberForE164(): String {
        val number = this.phoneNumber.value ?: return ""
        val formattedNumber = formatE164(
            number = number,
            countryCode = this.detectedCountryIso.value ?: networkCountryIso
        )

        // If E.164 formatting gives null or blank, the raw input is sent to the API unchanged.
        return if (!formattedNumber.isNullOrBlank()) {
            formattedNumber
        } else {
            number
        }
    }

    private fun checkIfPhoneNumberExists(
        onResult: (Outcome) -> Unit
    ) {
        val phoneNumberE164 = formatPhoneNumberForE164()

        SRMCheckMemberAPI.request(
            mobile = phoneNumberE164
        ) { response ->
            onResult(response)
        }
    }

    private fun sendOTP(
        onResult: (Outcome, String?) -> Unit
    ) {
        val phoneE164 = formatPhoneNumberForE164()
        // Set before the request, so it holds the number the OTP went to even when the call fails.
        formattedPhoneNumberForOTP.value = phoneE164

        SRMSendOTPAPI.request(
            mobileNo = phoneE164
        ) { response, otp ->
            onResult(response, otp)
        }
    }

    fun onSubmitPhoneNumber() {
        isLoading.value = true

        // Only false takes the membership-check path; true and null both fall into the else
        // branch.
        when (isPhoneNumberAvailable.value) {
            // check whether the phone number exists in SRM
            false -> {
                // isLoading stays true through both calls and is cleared only once the chain ends,
                // either at the check failure or at the OTP result.
                checkIfPhoneNumberExists { response ->
                    when (response) {
                        is Outcome.Success -> {
                            sendOTP { sendSMSResponse, otp ->
                                isLoading.value = false
                                when (sendSMSResponse) {
                                    is Outcome.Success -> {
                                        // A successful send without an OTP stores "-", so newOTP
                                        // never holds null.
                                        newOTP.value = otp ?: "-"
                                        isSuccessDialog.value = true
                                    }
                                    is Outcome.Failure -> {
                                        showErrorDialog(sendSMSResponse.title, sendSMSResponse.message)
                                    }
                                }
                            }
                        }
                        is Outcome.Failure -> {
                            isLoading.value = false
                            showErrorDialog(response.title, response.message)
                        }
                    }
                }
            }
            else -> {
                sendOTP { sendSMSResponse, otp ->
                    isLoading.value = false
                    when (sendSMSResponse) {
                        is Outcome.Success -> {
                            // Only the direct path calls checkResetOTPTimer; the membership-check
                            // path shows the dialog without it.
                            checkResetOTPTimer()
                            newOTP.value = otp ?: "-"
                            isSuccessDialog.value = true
                        }
                        is Outcome.Failure -> {
                            showErrorDialog(sendSMSResponse.title, sendSMSResponse.message)
                        }
                    }
                }
            }
        }
    }

    /**
     * The flag must be copied first, because the last line of this block reads it.
     */
    init {
        this.isPhoneNumberAvailable.value = member.value?.isPhoneNumberAvailable
        this.member.value?.mobileNo?.let { mobileNo ->
            if (isNumberValid(mobileNo, networkCountryIso)) {
                // Becomes null if phoneNumber cannot parse the stored number.
                this.formattedPhoneNumber.value = phoneNumber(mobileNo, networkCountryIso)?.let { formatNumberRFC3966(it) }
                this.phoneNumber.value = mobileNo
                this.isEnableInput.value = true
                this.isEnabledNext.value = true
            }
        }
        // Input is always enabled when the flag is false, even when no valid stored number was
        // prefilled.
        if (this.isPhoneNumberAvailable.value == false) this.isEnableInput.value = true
    }
}
