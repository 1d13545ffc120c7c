/*
 * Holds the sign-up details form as LiveData and sends it to the member service. The gender, race
 * and date-of-birth updaters each write a display value and a related value. checkIsEnableNext
 * combines the names, the error flags and the picked date into the Next button state. onSignUp
 * runs four service calls in strict order: member check, sign-up, encrypted-string fetch and
 * verification email. isLoading and isSuccessDialog report that flow's progress and result back to
 * the screen.
 */
package com.norlelio.thefoodpurveyor.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.norlelio.thefoodpurveyor.manager_srm.DynamicValue
import com.norlelio.thefoodpurveyor.manager_srm.SystemCode
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMCheckMemberAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMGetEncryptedStringAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMSendEmailAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMSignUpAPI
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.navigation.login.RegisterDetails
import com.norlelio.thefoodpurveyor.tools.showErrorDialog
import com.norlelio.thefoodpurveyor.tools.toDate
import com.norlelio.thefoodpurveyor.tools.toString
import java.time.LocalDate
import java.util.Date

class SignUpDetailsViewModel(args: RegisterDetails.RegisterDetailsArgs?) : ViewModel() {
    // Threshhold date, user should be 18 years old and above
    val minDate = toDate(LocalDate.now().minusYears(18))
    /**
     * Starts null when no navigation args are given; signUp unwraps it with !!, so it must hold a
     * value before submitting.
     */
    var phoneNumber = MutableLiveData(args?.phoneNumber)
    var isEnabledNext = MutableLiveData(false)

    var isPasswordError = MutableLiveData(false)
    var isConfirmPasswordError = MutableLiveData(false)
    var isEmailError = MutableLiveData(false)
    var isLoading = MutableLiveData(false)

    /**
     * True only after updateDob runs; dobDate always holds a date, so this flag alone marks
     * whether the user picked one.
     */
    var isDisplayDate = MutableLiveData(false)
    /**
     * All three notification choices default to on.
     */
    var isNotifyPush = MutableLiveData(true)
    var isNotifySMS = MutableLiveData(true)
    var isNotifyEmail = MutableLiveData(true)
    var isConfirmEmailDialog = MutableLiveData(false)
    var isSuccessDialog = MutableLiveData(false)

    var firstName = MutableLiveData("")
    var lastName = MutableLiveData("")
    var email = MutableLiveData("")
    var password = MutableLiveData("")
    var confirmPassword = MutableLiveData("")

    var dobDate = MutableLiveData(minDate)
    var formattedDobDate = MutableLiveData("")

    /**
     * Each pick stores a display name and its system code; only the code goes into the sign-up
     * request.
     */
    var gender = MutableLiveData("")
    var genderCode = MutableLiveData("")

    var race = MutableLiveData("")
    var raceCode = MutableLiveData("")

    var referralCode = MutableLiveData("")

    /**
     * Recomputes Next only when called, from the current values: both names non-empty, each error
     * flag exactly false (a null flag blocks Next) and a date picked.
     */
    fun checkIsEnableNext() {
        isEnabledNext.value =
            (firstName.value != "" &&
                    lastName.value != "" &&
                    isPasswordError.value == false &&
                    isConfirmPasswordError.value == false &&
                    isEmailError.value == false &&
                    (isDisplayDate.value == true))
    }

    fun updateGender(code: SystemCode) {
        gender.value = code.name
        genderCode.value = code.systemCode
    }

    fun updateRace(code: SystemCode) {
        race.value = code.name
        raceCode.value = code.systemCode
    }

    /**
     * A picked date of birth is shown and counts towards Next.
     */
    fun updateDob(date: Date) {
        dobDate.value = date
        isDisplayDate.value = true
        // The pattern gives an unpadded day, a short month name and a four-digit year.
        formattedDobDate.value = date.toString("d MMM yyyy")
    }

    /**
     * Leaves dobDate at its last value; only the display text and isDisplayDate are reset, which
     * makes the next checkIsEnableNext call fail.
     */
    fun clearDob() {
        formattedDobDate.value = ""
        isDisplayDate.value = false
    }

    private fun checkIfEmailExists(callback: (Outcome) -> Unit) {
        // Only the email is checked; onSignUp continues to signUp only on Success.
        SRMCheckMemberAPI.request(email.value, null) { outcome ->
            callback(outcome)
        }
    }

    private fun getEncryptedString(callback: (Outcome, String?) -> Unit) {
        // A null email is sent as an empty string; the returned string feeds the verification
        // email.
        SRMGetEncryptedStringAPI.request(email.value ?: "") { outcome, encryptedStr ->
            callback(outcome, encryptedStr)
        }
    }

    private fun sendResendVerificationEmail(encryptedString: String, callback: (Outcome) -> Unit) {
        // The display name joins the first and last name with a single space.
        SRMSendEmailAPI.sendVerificationEmail(
            email.value ?: "",
            encryptedString,
            "${firstName.value} ${lastName.value}"
        ) { outcome ->
            callback(outcome)
        }
    }

    fun signUp(callback: (Outcome) -> Unit) {
        // The SMS flag here is written as capitalised True/False, unlike the lowercase notifyPush
        // value in ead.
        val udf = listOf(
            DynamicValue("RaceCode", raceCode.value ?: ""),
            DynamicValue("Gender", genderCode.value ?: ""),
            DynamicValue(
                "NotifySMS",
                if (isNotifySMS.value == true) "True" else "False"
            )
        )

        // verifiedMobile is always sent as true; nothing in this class checks it.
        val ead = listOf(
            DynamicValue("FirstName", firstName.value ?: ""),
            DynamicValue("LastName", lastName.value ?: ""),
            DynamicValue("verifiedMobile", "true"),
            DynamicValue(
                "notifyPush",
                if (isNotifyPush.value == true) "true" else "false"
            )
        )

        // Each !! throws if that LiveData holds null, so email, password, phone number, date,
        // referral code and both notify flags must be set; referralCode starts as an empty string,
        // not null.
        SRMSignUpAPI.request(
            email.value!!,
            password.value!!,
            phoneNumber.value!!,
            "${firstName.value} ${lastName.value}",
            dobDate.value!!,
            referralCode.value!!,
            udf,
            ead,
            isNotifySMS.value!!,
            isNotifyEmail.value!!
        ) { outcome ->
            callback(outcome)
        }
    }

    /**
     * Each step starts only on the previous step's Success. A Failure at any step ends the chain,
     * clears isLoading and shows that failure's title and message; only the sign-up failure also
     * passes an OK label.
     */
    fun onSignUp() {
        isLoading.value = true
        isConfirmEmailDialog.value = false
        checkIfEmailExists { outcome ->
            when (outcome) {
                is Outcome.Success -> signUp { outcome1 ->
                    when (outcome1) {
                        is Outcome.Success -> getEncryptedString { outcome2, encryptedStr ->
                            when (outcome2) {
                                is Outcome.Success -> sendResendVerificationEmail(
                                    encryptedStr ?: ""
                                ) { outcome3 ->
                                    when (outcome3) {
                                        is Outcome.Success -> {
                                            // Reached only when all four calls succeed.
                                            isLoading.value = false
                                            isSuccessDialog.value = true
                                        }

                                        is Outcome.Failure -> {
                                            isLoading.value = false
                                            showErrorDialog(
                                                outcome3.title,
                                                outcome3.message
                                            )
                                        }
                                    }
                                }

                                is Outcome.Failure -> {
                                    isLoading.value = false
                                    showErrorDialog(
                                        outcome2.title,
                                        outcome2.message
                                    )
                                }
                            }
                        }

                        is Outcome.Failure -> {
                            isLoading.value = false
                            showErrorDialog(
                                outcome1.title,
                                outcome1.message,
                                "OK"
                            )
                        }
                    }
                }

                is Outcome.Failure -> {
                    isLoading.value = false
                    showErrorDialog(
                        outcome.title,
                        outcome.message
                    )
                }
            }
        }
    }
}

/**
 * Passes the navigation args, which may be null, to the ViewModel when it is created.
 */
class SignUpDetailsFactory(args: RegisterDetails.RegisterDetailsArgs?) : ViewModelProvider.Factory by viewModelFactory({ initializer { SignUpDetailsViewModel(args) } })
