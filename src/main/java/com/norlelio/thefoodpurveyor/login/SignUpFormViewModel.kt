/*
 * Keeps the sign-up form as LiveData fields, works out from them whether Next is enabled, and
 * forwards the member check, encrypted-string lookup, verification email and sign-up to the SRM
 * API objects. Date callbacks write fields and then must call checkIsEnableNext, because nothing
 * here observes the fields to refresh isEnabledNext. signUp reads every field at call time and
 * packs the race, gender, state and notification choices into name/value lists. Each request
 * method passes its outcome to the caller's callback unchanged.
 */
package com.norlelio.thefoodpurveyor.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.thefoodpurveyor.manager_srm.DynamicValue
import com.norlelio.thefoodpurveyor.manager_srm.SystemCode
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMCheckMemberAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMGetEncryptedStringAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMSendEmailAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMSignUpAPI
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.navigation.login.RegisterDetails
import java.util.Date

class SignUpFormViewModel(args: RegisterDetails.RegisterDetailsArgs): ViewModel() {
    /**
     * Creation instant of the view model; it is the starting birth date and the value
     * SignUpDateSelected compares against.
     */
    val currentDate = Date()

    /**
     * Comes from the navigation arguments; signUp sends it as the mobile number.
     */
    var phoneNumber = MutableLiveData(args.phoneNumber)
    var isEnabledNext = MutableLiveData(false)
    var isPasswordError = MutableLiveData(false)
    var isConfirmPasswordError = MutableLiveData(false)
    var isEmailError = MutableLiveData(false)

    var isLoading = MutableLiveData(false)
    var isDisplayDate = MutableLiveData(false)
    var isNotifyPush = MutableLiveData(true)
    var isNotifySMS = MutableLiveData(true)
    var isNotifyEmail = MutableLiveData(true)
    var isDate = MutableLiveData(false)

    var firstName = MutableLiveData("")
    var lastName = MutableLiveData("")
    var nric = MutableLiveData("")
    var email = MutableLiveData("")
    var password = MutableLiveData("")
    var confirmPassword = MutableLiveData("")
    var dob = MutableLiveData("")
    /**
     * Holds currentDate until a date is picked, and clearDob does not reset it, so signUp sends
     * the last picked date or the creation date.
     */
    var dobDate = MutableLiveData(currentDate)
    var formattedDobDate = MutableLiveData("")
    var gender = MutableLiveData("")
    /**
     * The update functions set each name and code pair from one SystemCode; signUp sends the codes
     * for race and gender but the name for state.
     */
    var genderCode = MutableLiveData("")
    var state = MutableLiveData("")
    var stateCode = MutableLiveData("")
    var race = MutableLiveData("")
    var raceCode = MutableLiveData("")
    var referralCode = MutableLiveData("")

    /**
     * A null name counts as filled because null differs from the empty string, while a null error
     * flag blocks Next; for example, with both names set and no errors, a false isDisplayDate
     * still gives false.
     */
    fun checkIsEnableNext() {
        isEnabledNext.value =
            firstName.value != "" &&
            lastName.value != "" &&
            isPasswordError.value == false &&
            isConfirmPasswordError.value == false &&
            isEmailError.value == false &&
            isDisplayDate.value == true
    }

    fun updateGender(code: SystemCode) {
        gender.value = code.name
        genderCode.value = code.systemCode
    }

    fun updateState(code: SystemCode) {
        state.value = code.name
        stateCode.value = code.systemCode
    }

    fun updateRace(code: SystemCode) {
        race.value = code.name
        raceCode.value = code.systemCode
    }

    /**
     * Only hides the date and marks it unset; dobDate keeps its old value.
     */
    fun clearDob() {
        this.formattedDobDate.value = ""
        this.isDisplayDate.value = false
    }

    /**
     * The email is passed to the API as it is, even when null.
     */
    fun checkIfEmailExists(callback: (outcome: Outcome) -> Unit) {
        SRMCheckMemberAPI.request(
            email = email.value,
            outcome = { outcome ->
                callback(outcome)
            }
        )
    }

    /**
     * A null email is sent as an empty string.
     */
    fun getEncryptedString(callback: (outcome: Outcome, encryptedString: String?) -> Unit) {
        SRMGetEncryptedStringAPI.request(email.value ?: "", outcome = { outcome, encryptedString ->
            callback(outcome, encryptedString)
        })
    }

    /**
     * A null name part appears as the text null in memberName, since Kotlin string templates print
     * null that way.
     */
    fun sendResendVerificationEmail(encryptedString: String, callback: (outcome: Outcome) -> Unit) {
        SRMSendEmailAPI.sendVerificationEmail(
            memberEmail = email.value ?: "",
            encryptedString = encryptedString,
            memberName = "${firstName.value} ${lastName.value}",
            outcome = { outcome ->
                callback(outcome)
            }
        )
    }

    fun signUp(callback: (outcome: Outcome) -> Unit) {
        // Race and gender go as codes, empty when unset; the notification flag becomes the string
        // True or False, with null counting as False.
        val dynamicValue = listOf(
            DynamicValue(name = "RaceCode", value = raceCode.value ?: ""),
            DynamicValue(name = "Gender", value = genderCode.value ?: ""),
            DynamicValue(name = "NotifySMS", value = if(isNotifySMS.value == true) "True" else "False"),
        )
        // verifiedMobile is sent as true whatever the form holds.
        val loginMemberDetails = listOf(
            DynamicValue(name = "FirstName", value = firstName.value ?: ""),
            DynamicValue(name = "LastName", value = lastName.value ?: ""),
            DynamicValue(name = "State", value = state.value ?: ""),
            DynamicValue(name = "verifiedMobile", value = "true"),
            DynamicValue(name = "notifyPush", value = if(isNotifyPush.value == true) "True" else "False"),
        )
        // Each !! throws NullPointerException if that field has been set to null; all fields start
        // non-null, and empty strings pass through unchecked.
        SRMSignUpAPI.request(
            email = email.value!!,
            password = password.value!!,
            mobileNo = phoneNumber.value!!,
            name =  "${firstName.value} ${lastName.value}",
            dob = dobDate.value!!,
            referrerCode = referralCode.value!!,
            dynamicColumnLists = dynamicValue,
            dynamicFieldLists = loginMemberDetails,
            isNotifySMS = isNotifySMS.value!!,
            isNotifyEmail = isNotifyEmail.value!!,
            outcome = { outcome ->
                callback(outcome)
            }
        )
    }
}
