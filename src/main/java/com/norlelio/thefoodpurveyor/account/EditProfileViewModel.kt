/*
 * Backs a profile edit form whose fields start from the shared member held in DataRepository. The
 * phone number is normalized to E.164 via detectCountryIso and formatE164 whenever the form
 * changes or is submitted. onEditProfile compares that result with the stored number and runs an
 * existence check through SRMCheckMemberAPI only when the two differ. It then builds an updated
 * Member, sends it with SRMUpdateProfileAPI and refetches the profile before reporting the result.
 * isLoading goes up when the flow starts and comes down in the last callback of each path.
 */
package com.norlelio.thefoodpurveyor.account

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.thefoodpurveyor.manager_srm.Member
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMCheckMemberAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMGetMemberProfileAPI
import com.norlelio.thefoodpurveyor.manager_srm.api.SRMUpdateProfileAPI
import com.norlelio.thefoodpurveyor.models.Outcome
import com.norlelio.thefoodpurveyor.services.DataRepository
import com.norlelio.thefoodpurveyor.tools.callingCode
import com.norlelio.thefoodpurveyor.tools.detectCountryIso
import com.norlelio.thefoodpurveyor.tools.formatE164
import com.norlelio.thefoodpurveyor.tools.formatWithPrefixRules
import com.norlelio.thefoodpurveyor.tools.isNumberValid
import com.norlelio.thefoodpurveyor.tools.showErrorDialog

class EditProfileViewModel: ViewModel() {
    /**
     * A getter rather than a copy, so each read sees whatever member the repository currently
     * holds.
     */
    val member: MutableLiveData<Member?> get() = DataRepository.member
    var formattedPhoneNumber = MutableLiveData(callingCode)
    /**
     * Starts at callingCode, so a member without a number gets a form prefilled with just the
     * prefix.
     */
    var phoneNumber = MutableLiveData(callingCode)
    val gender = MutableLiveData("")
    val genderCode = MutableLiveData("")
    var state = MutableLiveData("")
    var stateCode = MutableLiveData("")
    var race = MutableLiveData("")
    val raceCode = MutableLiveData("")
    var isFormEdited = MutableLiveData(false)
    var isPhoneNumberValid = MutableLiveData(false)
    var isEnableSave = MutableLiveData(false)
    var isLoading = MutableLiveData(false)
    var isSuccessDialog = MutableLiveData(false)
    var progressLossDialog = MutableLiveData(false)

    init {
        // Detect the current phone number's country code and format accordingly
        val raw = member.value?.mobileNo
        val detectedIso = raw?.let { detectCountryIso(it) }

        // When the member has no number, the display value stays null, while phoneNumber below
        // falls back to callingCode.
        formattedPhoneNumber.value = when {
            raw == null -> raw
            // If formatting fails and returns null, the raw stored number is kept unchanged.
            detectedIso != null -> formatE164(raw, detectedIso) ?: raw
            else -> raw
        }

        phoneNumber.value = when {
            raw == null -> callingCode
            detectedIso != null -> formatE164(raw, detectedIso) ?: raw
            else -> raw
        }

        // Validity is judged on the normalized number; a null value counts as invalid.
        isPhoneNumberValid.value = phoneNumber.value?.let { isNumberValid(it) } ?: false
        // The labels and their codes are copied separately, and updateProfile sends only the
        // codes.
        gender.value = member.value?.gender
        state.value = member.value?.state
        race.value = member.value?.race
        genderCode.value = member.value?.genderCode
        stateCode.value = member.value?.stateCode
        raceCode.value = member.value?.raceCode
    }

    private fun formatPhoneNumberForE164()
    {
        // With no phone value the method returns early, and save is not enabled.
        val currentPhoneNumber = phoneNumber.value ?: return
        val currentIso = detectCountryIso(currentPhoneNumber)
        if (currentIso != null) {
            val formattedNumber = formatE164(currentPhoneNumber, currentIso)

            // The value is written only when it actually changes, so observers are not re-notified
            // with an identical string.
            if (!formattedNumber.isNullOrBlank() && formattedNumber != currentPhoneNumber) {
                phoneNumber.value = formattedNumber
            }
        }
        // Save is enabled even when no country was detected or formatting produced nothing.
        isEnableSave.value = true
    }

    fun checkEnableSave()
    {
        // Every edit call marks the form as edited, whatever field triggered it.
        isFormEdited.value = true

        formatPhoneNumberForE164()
    }

    private fun checkIfPhoneNumberExists(callback: (Outcome) -> Unit)
    {
        formatPhoneNumberForE164()

        // Passes null as the first argument and the freshly normalized phone number as the second.
        SRMCheckMemberAPI.request(null, phoneNumber.value) { outcome -> callback(outcome) }
    }

    private fun updateProfile(callback: (Outcome) -> Unit)
    {
        isLoading.value = true

        // With no member or no phone value, the method returns without ever invoking the callback.
        val currentMember = member.value ?: return
        formatPhoneNumberForE164()

        val tempPhoneNumber = phoneNumber.value ?: return

        // Identity and account fields are carried over from the current member; only mobileNo
        // takes the form's value.
        val newMember = Member(
            id = currentMember.id,
            name = currentMember.name,
            email = currentMember.email,
            token = currentMember.token,
            mobileNo = tempPhoneNumber,
            tier = currentMember.tier,
            memberType = currentMember.memberType,
            dob = currentMember.dob,
            joinDate = currentMember.joinDate,
            nric = currentMember.nric,
            nationality = currentMember.nationality,
            dynamicColumnLists = currentMember.dynamicColumnLists,
            dynamicFieldLists = currentMember.dynamicFieldLists,
            mailingLists = currentMember.mailingLists
        )

        // Codes are assigned after construction, and null codes are sent as empty strings.
        newMember.genderCode = genderCode.value ?: ""
        newMember.raceCode = raceCode.value ?: ""
        newMember.stateCode = stateCode.value ?: ""

        // A changed number marks the mobile as unverified using the string "false"; an unchanged
        // one keeps the Member default.
        if (member.value?.mobileNo != tempPhoneNumber) {
            newMember.verifiedMobile = "false"
        }

        // The profile is refetched whatever the update outcome, and the callback receives the
        // update's outcome, not the fetch's.
        SRMUpdateProfileAPI.request(newMember) { outcome ->
            SRMGetMemberProfileAPI.request { _, _ ->
                isLoading.value = false

                callback(outcome)
            }
        }
    }

    fun onEditProfile()
    {
        isLoading.value = true

        formatPhoneNumberForE164()

        // The stored number, passed through the prefix rules, is the baseline; if it equals the
        // normalized input, the existence check is skipped.
        val formattedPhoneNumber = formatWithPrefixRules(member.value?.mobileNo)

        if (phoneNumber.value != formattedPhoneNumber) {
            // The check must return Success before the update is sent.
            checkIfPhoneNumberExists { outcome ->
                when (outcome) {
                    is Outcome.Success -> {
                        updateProfile { outcome ->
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

                    is Outcome.Failure -> {
                        // Loading is cleared here because this path never reaches updateProfile.
                        isLoading.value = false

                        showErrorDialog(outcome.title, outcome.message)
                    }
                }
            }
        }
        else {
            updateProfile() { outcome ->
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
}
